/*
 * Builds the check_survey_popup request, which sends only the stored user token.
 */
package com.alvevel.ui.models

import com.base.api.BaseRequest
import com.alvevel.prefers.UserPrefs

class CheckSurveyPopupRequest : BaseRequest("check_survey_popup", UserPrefs.get().token)
