/*
 * Holds the text of one entry from the member update's reply list.
 */
package com.selsalix.motionvibe.api.model

class IdValueResponse(val value: String)
