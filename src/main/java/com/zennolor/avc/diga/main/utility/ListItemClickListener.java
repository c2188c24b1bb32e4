/*
 * Item-click handler for a PictureQualityDialog list that passes the dialog and the chosen entry's
 * name to the owner's listener, or cancels the dialog when there is no listener.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.DialogInterface;

import com.zennolor.avc.diga.main.control.NameValue;

import java.util.List;

class ListItemClickListener implements DialogInterface.OnClickListener {
    final PictureQualityDialog owner;

    final List items;
    ListItemClickListener(PictureQualityDialog dialog,List items ) {
        owner = dialog;
        this.items = items;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // items must hold NameValue objects in display order, because which is the clicked index.
        NameValue nameValue = (NameValue) items.get(which);
        String selectItemName = nameValue.getName();

        if( owner.listener!= null){
        	owner.listener.onQualitySelected(dialog,selectItemName);
        }
        else{
        	dialog.cancel();
        }
    }
}
