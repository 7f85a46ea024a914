/*
 * Camera opener used below Gingerbread; it calls the no-argument Camera.open().
 */
package my.teltatec.headtracking3d;

import android.hardware.Camera;

class ClassicFinder extends CameraFinder {
    
    Camera open(){
        return Camera.open();
    }
}
