package game.shaders;

import game.vecmath.Vec2;
import game.vecmath.Vec3;

/**
 * Helper functions for shaders.
 */
public class ShaderUtils {
		
	/**
	 * Values with magnitude under 0.0001 count as zero. For example, 0.00005 becomes 0 and 0.0002
	 * is kept.
	 */
	private static float roundOff(float in) {
		if (in < 0.0001f && in > -0.0001f) return 0;
		return in;
	}
	
	/**
	 * Calculate the Tangent space basis vectors T (s direction), B (t direction) & N (s*t direction)
	 * of a triangle in a texture.
	 *
	 * @param vertices The 3 vertices.
	 * @param tex The 3 texture coordinates.
	 * @param TBN The T, B & N vectors, filled into an array of length 3.
	 */
	public static void CalculateTBNMatrix(Vec3[] vertices, Vec2[] tex, Vec3[] TBN) {
		// Corner 0 is the base, and both edges run from it to corners 1 and 2.
		int p = 0;
		
		Vec3 f1 = vertices[(p+1)%3].sub(vertices[p]);
		Vec3 f2 = vertices[(p+2)%3].sub(vertices[p]);
		float x1 = tex[(p+1)%3].x - tex[p].x;
		float x2 = tex[(p+2)%3].x - tex[p].x;
		float y1 = tex[(p+1)%3].y - tex[p].y;		
		float y2 = tex[(p+2)%3].y - tex[p].y;
		
		// This is the determinant of the two texture-space edges. Collinear UVs such as
		// (0,0),(1,1),(2,2) give 1*2 - 2*1 = 0.
		float r = (x1*y2 - x2*y1);
		if (roundOff(r) == 0.0f)
		{
			// Degenerate texture mapping.
			// Choose any orthonormal vectors as a substitute
			TBN[0] = new Vec3(1,0,0);
			TBN[1] = new Vec3(0,1,0);
			TBN[2] = new Vec3(0,0,1);
		} else {
			r = 1.0f / r;
			
			Vec3 t = new Vec3( (y2 * f1.x - y1 * f2.x) * r,  
					 		   (y2 * f1.y - y1 * f2.y) * r,  
					 		   (y2 * f1.z - y1 * f2.z) * r );
			Vec3 b = new Vec3( (x1 * f2.x - x2 * f1.x) * r,  
					 		   (x1 * f2.y - x2 * f1.y) * r,  
					 		   (x1 * f2.z - x2 * f1.z) * r );
			
			Vec3 n = t.mul(b);
			
			// This is float division, so a zero denominator yields infinity, not an exception.
			float magnitude = 1.0f/(t.x * b.y * n.z - t.z * b.y * n.x + b.x * n.y * t.z - b.z * n.y * t.x + n.x * t.y * b.z - n.z * t.y * b.x);
			
			TBN[0].x = b.mul(n).x * magnitude;
			TBN[0].y = -1.0f * n.mul(t).x * magnitude;
			TBN[0].z = t.mul(b).x * magnitude;
			TBN[0].normalize();
			
			TBN[1].x = -b.mul(n).y * magnitude;
			TBN[1].y = n.mul(t).y * magnitude;
			TBN[1].z = -t.mul(b).y * magnitude;
			TBN[1].normalize();
			
			TBN[2].x = b.mul(n).z * magnitude;
			TBN[2].y = -1.0f * n.mul(t).z * magnitude;
			TBN[2].z = t.mul(b).z * magnitude;
			TBN[2].normalize();
		}		
	}

}
