/*
 * Replays a CommandsQueue onto a Canvas in list order, passing the same offset to every command.
 * Cached bitmap commands also receive the shared bitmap cache and a default Paint. All other
 * commands draw themselves with only the canvas and offset.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.graphics.Canvas;
import android.graphics.Paint;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.cache.IBitmapsCache;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.commands.ICommand;

public class CommandDrawer {

  private final IBitmapsCache mCache;

  /**
   * One Paint is reused for every cached bitmap command instead of allocating one per draw.
   */
  private final Paint mDefaultPaint = new Paint();

  private static final boolean DRAW_COMMANDS_BB = false;

  public CommandDrawer(@Nonnull IBitmapsCache cache) {
    mCache = cache;
  }

  private void draw(@Nonnull ICommand command, @Nonnull Canvas canvas, @Nonnull float[] offset) {
    if (command instanceof CachedBitmapCommand) {
      ((CachedBitmapCommand) command).draw(canvas, offset, mCache, mDefaultPaint);
    } else {
      command.draw(canvas, offset);
    }
  }

  public void drawCommands(@Nonnull Canvas canvas, @Nonnull float[] offset, @Nonnull CommandsQueue commandsQueue) {
    // Later commands paint over earlier ones, so list order is drawing order.
    for (ICommand c : commandsQueue.mList) {
      draw(c, canvas, offset);
    }
  }

  public IBitmapsCache cache() {
    return mCache;
  }
}
