/*
 * Records a shape outline in two lists: pathSegments, which draw replays into an Android Path, and
 * operations, which holds line and arc entries. It also tracks the current point, the current
 * angle and the start and end angles. lineTo adds a segment, turns the current angle through
 * setAngle, and then advances the point. reset clears both lists and restores the start state; the
 * constructor calls reset(0, 270, 0).
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;

import shape.m_2;
import shape.n_2;
import shape.o_2;

import java.util.ArrayList;

public final class ShapePath {
  public float startAngle;
  public float currentX;
  public float currentY;
  public float currentAngle;
  public float endAngle;

  public final ArrayList pathSegments;
  public final ArrayList operations;

  public ShapePath() {
    this.pathSegments = new ArrayList();
    this.operations = new ArrayList();
    this.reset(0.0F, 270.0F, 0.0F);
  }

  // Adds an arc operation turning to the given angle, unless the turn exceeds 180 degrees.
  public final void setAngle(float angle) {
    float current = this.currentAngle;
    if (current != angle) {
      // The +360 keeps the sweep non-negative. Turning from 270 to 0 gives (0-270+360)%360 = 90,
      // so an arc is added; a turn of exactly 180 is also added.
      float sweep = (angle - current + 360.0F) % 360.0F;
      if (!(sweep > 180.0F)) {
        float x = this.currentX;
        float y = this.currentY;
        o_2 arc = new o_2(x, y, x, y);
        arc.f = this.currentAngle;
        arc.g = sweep;
        m_2 arcOperation = new m_2(arc);
        this.operations.add(arcOperation);
        this.currentAngle = angle;
      }
    }
  }

  public final void draw(Matrix matrix, Path path) {
    ArrayList segments = this.pathSegments;
    int index = 0;

    // The size is read once, so segments added during draw are not visited.
    for(int size = segments.size(); index < size; ++index) {
      PathSegment segment = (PathSegment) segments.get(index);
      segment.draw(matrix, path);
    }

  }

  public final void lineTo(float x, float y) {
    LinePathSegment segment = new LinePathSegment();
    segment.lineX = x;
    segment.lineY = y;
    this.pathSegments.add(segment);
    n_2 lineOperation = new n_2(segment, this.currentX, this.currentY);
    float angle = lineOperation.b();
    // nextAngle is stored after the turn, so currentAngle ends at nextAngle even when setAngle
    // skipped a turn wider than 180 degrees.
    float nextAngle = lineOperation.b() + 270.0F;
    this.setAngle(angle + 270.0F);
    this.operations.add(lineOperation);
    this.currentAngle = nextAngle;
    this.currentX = x;
    this.currentY = y;
  }

  public final void reset(float start, float angle, float sweep) {
    this.startAngle = start;
    this.currentX = 0.0F;
    this.currentY = start;
    this.currentAngle = angle;
    // Wraps around at 360. For example, angle 270 with sweep 180 gives an end angle of 90.
    this.endAngle = (angle + sweep) % 360.0F;
    ArrayList pathSegments = this.pathSegments;
    pathSegments.clear();
    this.operations.clear();
  }
}
