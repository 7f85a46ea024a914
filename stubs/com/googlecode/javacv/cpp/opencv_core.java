/*
 * Stand-in for JavaCV's opencv_core (com.googlecode.javacv.cpp), with only the members Landscape
 * calls. Images are OpenCV 4 matrices from org.bytedeco; a sequence of faces holds the detected
 * rectangles as Java values.
 */
package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.Pointer;

import java.nio.ByteBuffer;

import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

public class opencv_core {
    public static final int IPL_DEPTH_8U = 8;

    public static class IplImage extends Pointer {
        private IplImage(Mat mat) {
            super(mat);
        }

        /** An image of depth IPL_DEPTH_8U, the one depth that Landscape asks for. */
        public static IplImage create(int width, int height, int depth, int channels) {
            return new IplImage(new Mat(height, width,
                    org.bytedeco.opencv.global.opencv_core.CV_8UC(channels)));
        }

        public Mat mat() {
            return (Mat) address();
        }

        public int width() {
            return mat().cols();
        }

        public int height() {
            return mat().rows();
        }

        public int widthStep() {
            return (int) mat().step();
        }

        /** Writes go straight to the image's pixels. */
        public ByteBuffer getByteBuffer() {
            return mat().getByteBuffer();
        }
    }

    public static class CvMemStorage extends Pointer {
        private CvMemStorage() {
            super(new Object());
        }

        public static CvMemStorage create() {
            return new CvMemStorage();
        }
    }

    /** A sequence of rectangles, each as {x, y, width, height}. */
    public static class CvSeq extends Pointer {
        public CvSeq(int[][] rects) {
            super(rects);
        }

        public int total() {
            return ((int[][]) address()).length;
        }
    }

    public static class CvRect extends Pointer {
        public CvRect(Pointer p) {
            super(p);
        }

        private int get(int i) {
            return ((int[]) address())[i];
        }

        public int x() {
            return get(0);
        }

        public int y() {
            return get(1);
        }

        public int width() {
            return get(2);
        }

        public int height() {
            return get(3);
        }
    }

    /** Loads a Haar cascade file; a null pointer where the file holds none. */
    public static Pointer cvLoad(String filename) {
        CascadeClassifier classifier = new CascadeClassifier();
        return new Pointer(classifier.load(filename) ? classifier : null);
    }

    public static Pointer cvGetSeqElem(CvSeq seq, int index) {
        return new Pointer(((int[][]) seq.address())[index]);
    }

    /**
     * Sequences hold their own copies of the rectangles, so as in OpenCV, where clearing only
     * rewinds the storage, they stay readable after a clear.
     */
    public static void cvClearMemStorage(CvMemStorage storage) {
    }
}
