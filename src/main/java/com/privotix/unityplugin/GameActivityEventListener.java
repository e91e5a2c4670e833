/*
 * Base class for activity-result and permission-result hooks; both do nothing unless overridden.
 */
package com.privotix.unityplugin;

import android.content.Intent;

public abstract class GameActivityEventListener {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
    }
}
