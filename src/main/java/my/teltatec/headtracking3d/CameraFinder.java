/*
 * Chooses a camera opener once, by API level: FFCFinder on Gingerbread or later, ClassicFinder
 * below it; callers go through INSTANCE.open().
 */
package my.teltatec.headtracking3d;

import android.hardware.Camera;
import android.os.Build;

public abstract class CameraFinder {
    
    /**
     * Set during class initialization, so the version check runs only once.
     */
    static CameraFinder INSTANCE = buildFinder();
    
    private static CameraFinder buildFinder(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            return new FFCFinder();
        } else {
            return new ClassicFinder();
        }
    }

    abstract Camera open();
}
