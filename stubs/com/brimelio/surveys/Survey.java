/*
 * Stand-in for com.brimelio.surveys.Survey (the BrimeLio SDK is not served): the survey type that
 * the in-tree BrimeLioSurveysHandler names; nothing reads its members.
 */
package com.brimelio.surveys;

/**
 * A survey loaded from BrimeLio; none is ever loaded here.
 */
public class Survey {
}
