/*
 * Keeps a counter whose string form goes into currentName; shownName passes each value through
 * switchMap into a new LiveData that holds it with a fixed suffix appended.
 */
package com.example.subs3.pg;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

public class NameViewModel extends ViewModel {
    private MutableLiveData<String> currentName = new MutableLiveData<>();
    public LiveData<String> shownName  = Transformations.switchMap(currentName, m -> {
            MutableLiveData<String> mutableData = new MutableLiveData<>();
            mutableData.setValue(m+"kek");
            return mutableData;
            });
    int count;
    public MutableLiveData<String> getCurrentName() {
        return currentName;
    }
    void kek() {
    };
    public void next() {
        // Post-increment publishes the old value: the first call sets "0", shownName becomes
        // "0kek", and count is then 1. setValue must run on the main thread.
        currentName.setValue("" + count++);
    }

}
