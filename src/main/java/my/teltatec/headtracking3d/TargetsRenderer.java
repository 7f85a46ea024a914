/*
 * Draws a head-tracked 3D scene with OpenGL ES: a grey wireframe corridor that darkens with depth,
 * a grid of colored lines on its front frame, and either ten randomly placed bullseye targets or
 * one rotated box. The constructor builds the meshes and fixes the target positions once.
 * onSurfaceCreated turns on depth testing and the vertex array, and onSurfaceChanged stores the
 * aspect ratio. onDrawFrame rebuilds the projection every frame from the camera offsets last given
 * to setXCamera and setYCamera, and setSolid picks targets or box.
 */
package my.teltatec.headtracking3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TargetsRenderer implements GLSurfaceView.Renderer {
	
	// mX & mY camera location
	private float mX = 0;
	private float mY = 0;
	
	// target numbers 
	private int targetNo = 10;
	
	// need solid ?
	private boolean isSolid = false;
	
	private Annulus mTarget1a;
	private Annulus mTarget1b;
	private Annulus mTarget1c;
	private Annulus mTarget1d;
	private Circle mTarget1e;
	
	private Line mLine;
	private Line mLineV;
	private ColorLine mCLine;
	private float ratio = 0;
	
	// random target location
	private Random mRandom;
	/**
	 * Field initializers run in textual order, so targetNo is already 10 when these arrays are
	 * sized.
	 */
	private float[] randomX = new float[targetNo];
	private float[] randomY = new float[targetNo];
	private float[] randomZ = new float[targetNo];
	
	public TargetsRenderer(Context context) 
	{
		mTarget1a = new Annulus(0.5f, 0.41f);
		
		mTarget1b = new Annulus(0.41f, 0.25f);
		
		mTarget1c = new Annulus(0.25f, 0.2f);
		
		mTarget1d = new Annulus(0.2f, 0.08f);
		
		mTarget1e = new Circle(0.08f);
		
		mLine = new Line(5.0f);
		
		mLineV = new Line(3.6f);
		
		mCLine = new ColorLine(15f);
		mRandom = new Random();
		
		// generate random target location
		for(int i=0; i < targetNo; i++)
		{
			// The horizontal spread widens with index: 0–1 fall in [-1.5, 1.5), 2–5 in [-2, 2),
			// and 6–9 in [-2.5, 2.5).
			if(i < 2)
			{
				randomX[i] = mRandom.nextFloat() * 3.0f - 1.5f;
			}
			else if(i < 6)
			{
				randomX[i] = mRandom.nextFloat() * 4.0f  - 2.0f;
			}
			else
			{
				randomX[i] = mRandom.nextFloat() * 5.0f - 2.5f;
			}
			randomY[i] = mRandom.nextFloat() * 2.0f - 1.0f;
			// The first four targets sit at z = -1.5, -3.5, -5.5 and -7.5; the rest jump to -9.5 -
			// 2i, so i = 4 gives -17.5 and i = 9 gives -27.5.
			if( i < 4 )
			{
				randomZ[i] = -1.5f - 2.0f * (i);
			}
			else
			{
				randomZ[i] = -9.5f - 2.0f * (i );
			}
			
		}
        
	}
	public void onDrawFrame(GL10 gl) 
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glClearColor(0, 0, 0, 1);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 55, ratio, 1.0f, 100.0f);
		// The camera is set in the projection matrix because the modelview is reset before every
		// object. The eye moves opposite to mX and mY while still aiming at (0, 0, -10), which
		// gives parallax.
		GLU.gluLookAt(gl, -mX, -mY, 1, 0, 0, -10, 0, 1, 0);		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		/*
		 * create wall
		 */
		for(int i=0; i <= 11 ; i++)
		{
			gl.glLoadIdentity();
			gl.glTranslatef(0.0f, 1.8f, -i);
			// Brightness drops by 0.075 per unit of depth: i = 0 gives 0.925 and i = 11 gives 0.1.
			gl.glColor4f(0.925f - 0.075f * i, 0.925f - 0.075f * i, 0.925f
					- 0.075f * i, 1);
			mLine.draw(gl);
			gl.glLoadIdentity();
			gl.glTranslatef(0.0f, -1.8f, -i);
			gl.glColor4f(0.925f - 0.075f * i, 0.925f - 0.075f * i, 0.925f
					- 0.075f * i, 1);
			mLine.draw(gl);
			
			gl.glLoadIdentity();
			// The translate happens after the 90° z rotation, so y = ±2.5 lands at x = ∓2.5 and
			// forms the vertical side walls.
			gl.glRotatef(90.0f, 0, 0, 1);
			gl.glTranslatef(0.0f, 2.5f, -i);
			gl.glColor4f(0.925f - 0.075f * i, 0.925f - 0.075f * i, 0.925f
					- 0.075f * i, 1);
			mLineV.draw(gl);
			
			gl.glLoadIdentity();
			gl.glRotatef(90.0f, 0, 0, 1);
			gl.glTranslatef(0.0f, -2.5f, -i);
			gl.glColor4f(0.925f - 0.075f * i, 0.925f - 0.075f * i, 0.925f
					- 0.075f * i, 1);
			mLineV.draw(gl);
		}

		// create vertical line
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		// 13 rows run from y = 1.8 down to -1.8 in steps of 0.3, at x = ±2.5.
		for(int i=0; i <= 12 ; i++)
		{
			gl.glLoadIdentity();
			gl.glTranslatef(2.5f, 1.8f - i * 0.3f, 0.0f);
			mCLine.draw(gl);
			
			gl.glLoadIdentity();
			gl.glTranslatef(-2.5f, 1.8f - i * 0.3f, 0.0f);
			mCLine.draw(gl);
		}
		// create horizontal line
		for(int i=0; i <= 8 ; i++)
		{
			// 9 columns run from x = 2.0 to -2.0 in steps of 0.5, at y = ±1.8.
			gl.glLoadIdentity();
			gl.glTranslatef(2.0f - i * 0.5f, 1.8f, 0.0f);
			mCLine.draw(gl);
			
			gl.glLoadIdentity();
			gl.glTranslatef(2.0f - i * 0.5f, -1.8f, 0.0f);
			mCLine.draw(gl);
		}
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		if(isSolid)
		{
			gl.glLoadIdentity();
			gl.glTranslatef(0f, 0, -3);
			gl.glRotatef(45,0,1,0);
			gl.glRotatef(45,1,0,1);
			GLUT.glutBox(gl, 1.f, 1.f, 1.f);
		}
		else
		{	
			// generate target
			for(int i=0; i < targetNo; i++)
			{
				gl.glLoadIdentity();
				gl.glTranslatef(randomX[i], randomY[i], randomZ[i]);
				this.drawTarget(gl, 1.0f, 0, 0, randomZ[i]);
				
				// draw cross hair target
				gl.glLoadIdentity();
				gl.glTranslatef(randomX[i], randomY[i], randomZ[i]);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				mCLine.draw(gl);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);				
			}
		}			
	}
	
	private void drawTarget(GL10 gl, float R, float G, float B, float z)
	{
		// Both shades fade with distance: at z = -1.5 they stay 1.0, and at z = -27.5 they drop to
		// 1 - 26/10 × 0.15 = 0.61. Rings alternate between the (R, G, B) color and grey.
		float color = 1 - (-z - 1.5f) / 10 * 0.15f;
		R -= (-z - 1.5f) / 10 * 0.15f;
		gl.glColor4f(R, G, B, 1);
		mTarget1a.draw(gl);	
		gl.glColor4f(color, color, color, 1);
		mTarget1b.draw(gl);	
		gl.glColor4f(R, G, B, 1);
		mTarget1c.draw(gl);	
		gl.glColor4f(color, color, color, 1);
		mTarget1d.draw(gl);	
		gl.glColor4f(R, G, B, 1);
		mTarget1e.draw(gl);	
		gl.glColor4f(color, color, color, 1);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// Nicest perspective correction.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		//Depth buffer setup.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		//Enables the vertex array for use in drawing the mesh.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	  }

	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		// new Ratio, needed if phone switches from portrait to landscape
		ratio = (float) width / height;
		//Sets the viewport.
		gl.glViewport(0, 0, width, height);
		
	}
	
	public void setXCamera(float cameraX) 
	{
		mX = cameraX;
	}
	public void setYCamera(float cameraY) 
	{
		mY = cameraY;
	}
	public void setSolid(boolean solid)
	{
		this.isSolid = solid;
	}
}
