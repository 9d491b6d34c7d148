/*
 * A club row shown as a checkbox: bind writes the club name and the stored check state into a
 * possibly recycled view, and user taps update isItemChecked and report newly checked clubs to the
 * listener.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.CheckBox
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.ui.adapter.diffUtil.DisplayableItem

class CheckableClubDisplayableItem(
    val organization: Organization,
    var isItemChecked: Boolean = false,
    val clubCheckedChangeListener: (Organization) -> Unit
) : DisplayableItem {

    override val layoutId = R.layout.item_club

    override fun bind(view: View) {
        val checkBox = view as CheckBox
        // Drop the previous listener first, or setting isChecked below would fire the listener of
        // the item this view last showed and change that item's flag.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.text = organization.name
        checkBox.isChecked = isItemChecked
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            isItemChecked = isChecked
            // Unchecking only updates the flag; the listener hears of checks alone.
            if (isChecked) clubCheckedChangeListener(organization)
        }
    }
}
