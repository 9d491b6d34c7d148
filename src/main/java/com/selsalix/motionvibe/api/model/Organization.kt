/*
 * A club as the server lists it, parsed by Gson.
 */
package com.selsalix.motionvibe.api.model

class Organization(val organizationID: Int, val name: String)
