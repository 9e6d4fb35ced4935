/*
 * Declares no members, so it only carries BaseStruct's fields, and unknown JSON keys are ignored.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivateLetterStruct extends BaseStruct {
}
