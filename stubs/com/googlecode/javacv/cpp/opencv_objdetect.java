/*
 * Stand-in for JavaCV's opencv_objdetect (com.googlecode.javacv.cpp), with only the members
 * Landscape calls. Detection is handed on to OpenCV 4's CascadeClassifier from org.bytedeco.
 */
package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacv.cpp.opencv_core.CvMemStorage;
import com.googlecode.javacv.cpp.opencv_core.CvSeq;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

public class opencv_objdetect {
    static {
        org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.global.opencv_objdetect.class);
    }

    public static class CvHaarClassifierCascade extends Pointer {
        public CvHaarClassifierCascade(Pointer p) {
            super(p);
        }
    }

    /**
     * This stub ignores the storage argument, unlike OpenCV's C function, which allocates its
     * result sequence of rectangles inside that storage.
     */
    public static CvSeq cvHaarDetectObjects(IplImage image, CvHaarClassifierCascade cascade,
            CvMemStorage storage, double scaleFactor, int minNeighbors, int flags) {
        RectVector found = new RectVector();
        ((CascadeClassifier) cascade.address()).detectMultiScale(image.mat(), found, scaleFactor,
                minNeighbors, flags, new Size(), new Size());
        int[][] rects = new int[(int) found.size()][];
        for (int i = 0; i < rects.length; i++) {
            Rect r = found.get(i);
            rects[i] = new int[] {r.x(), r.y(), r.width(), r.height()};
        }
        return new CvSeq(rects);
    }
}
