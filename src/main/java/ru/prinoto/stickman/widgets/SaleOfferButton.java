/*
 * Shows a countdown to the end of a sale on the button, updated once a second from
 * Trial::timeUntilSaleEnds, and switches to an ended message when no time is left.
 */
package ru.prinoto.stickman.widgets;

import ads.Trial;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.lansatro.animation2.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class SaleOfferButton extends Button {

  public interface ITimeProvider {
    long secondsLeft();
  }

  long TEST = 500;

  public SaleOfferButton(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The returned Disposable is the only handle on the timer, so the caller should dispose it to
   * stop the updates.
   */
  public Disposable onStart() {
    return makeOfferTimeString(Trial::timeUntilSaleEnds).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
      // An empty string is the stream's signal that the offer is over.
      if (TextUtils.isEmpty(s)) {
        setText(getContext().getString(R.string.offer_ended));
      } else {
        setText(String.format(Locale.getDefault(), getContext().getString(R.string.offer), s));
      }
    });
  }

  // Emits the remaining time as HH:MM:SS every second, or an empty string once it's over
  public static Observable<String> makeOfferTimeString(ITimeProvider timeProvider) {
    return Observable.interval(0, 1, TimeUnit.SECONDS)
      .repeatUntil(() -> (timeProvider.secondsLeft() == 0))
      .map(it -> {
        long timeLeft = timeProvider.secondsLeft();
        if (timeLeft == 0) {
          return "";
        }
        // 3725 seconds gives 1 hour with 125 left over, then 2 minutes and 5 seconds, formatted as
        // 01:02:05; hours are not capped at 24.
        long hours = timeLeft / 60 / 60;
        timeLeft = timeLeft % (60 * 60);
        long minutes = timeLeft / 60;
        timeLeft = timeLeft % 60;
        long seconds = timeLeft;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
      });
  }
}
