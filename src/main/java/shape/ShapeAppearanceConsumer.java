package shape;

import shape.j;

public interface ShapeAppearanceConsumer {
   void setShapeAppearanceModel(j model);
}
