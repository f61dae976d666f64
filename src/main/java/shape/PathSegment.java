/*
 * Base class for path segments that draw into an Android Path. Each segment holds its own Matrix.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class PathSegment {
  public final Matrix matrix = new Matrix();

  public abstract void draw(Matrix matrix, Path path);
}
