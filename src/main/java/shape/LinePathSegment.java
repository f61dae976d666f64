/*
 * Line segment that appends a lineTo in local space. draw writes the inverse of transform into
 * this segment's matrix, moves the path into that space, adds the line, then moves the path back
 * with transform.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;

public final class LinePathSegment extends PathSegment {
  public float lineX;
  public float lineY;

  @Override
  public void draw(Matrix transform, Path path) {
    Matrix matrixToLocal = this.matrix;
    transform.invert(matrixToLocal);
    path.transform(matrixToLocal);
    path.lineTo(this.lineX, this.lineY);
    path.transform(transform);
  }
}
