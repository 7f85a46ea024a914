package my.teltatec.headtracking3d;

import android.hardware.Camera;

class FFCFinder extends ClassicFinder {

    /**
     * Opens the first front-facing camera. A device without one gets the default camera, as
     * ClassicFinder opens it.
     */
    Camera open(){
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        return super.open();
    }
}
