/*
 * Single-method interface for objects that accept a Material ShapeAppearanceModel.
 */
package shape;

import com.google.android.material.shape.ShapeAppearanceModel;

public interface ShapeAppearanceConsumer {
   void setShapeAppearanceModel(ShapeAppearanceModel model);
}
