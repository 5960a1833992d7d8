/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.auth.oauth2;

import com.fasterxml.jackson.annotation.JsonProperty;

public record OAuth2ErrorResponse(String error, @JsonProperty("error_description") String description) {
}
