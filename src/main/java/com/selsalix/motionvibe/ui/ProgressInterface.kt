/*
 * Busy-indicator control that MainActivity implements and attachProgressInterface calls around a
 * request.
 */
package com.selsalix.motionvibe.ui

interface ProgressInterface {
    fun showProgress()
    fun hideProgress()
}
