/*
 * Holds the nullable reply flag that tells whether to show the survey popup.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

class CheckSurveyPopupResponse(@field:SerializedName("is_show_survey_popup")
                               val isShowSurveyPopup: Boolean?)
