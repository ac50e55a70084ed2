/*
 * Delivers loaded surveys and string events to a listener.
 */
package com.brimelio.internal.surveys

import com.brimelio.surveys.Survey

public interface BrimeLioSurveysHandler {
    public fun onSurveysLoaded(surveys: List<Survey>)
    public fun onEvent(event: String)
}
