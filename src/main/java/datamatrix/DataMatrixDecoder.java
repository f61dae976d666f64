/*
 * Reads a Data Matrix symbol from an image into a result carrying metadata. When the hints contain
 * PURE_BARCODE, it measures the module size from the run of set bits at the leftTop point and
 * samples one pixel per module into a new grid. Otherwise a d0_2 detector picks three corners,
 * estimates a fourth, finds even grid dimensions, and samples the image through g_2.a and e0_2.O.
 * Both grids go to the same decoder instance. The result is labelled DATA_MATRIX and given byte
 * segments, error-correction level, corrected-error count and a "]d" symbology identifier. reset
 * has no state to clear.
 */
package datamatrix;

import app.http.z_2;

import fa.g_2;

import j2.d0_2;

import ja.c_2;

import java.util.List;
import java.util.Map;

import x5.e0_2;

import z9.a_2;
import z9.b_2;
import z9.d_2;
import z9.e_2;
import z9.i;
import z9.k_2;
import z9.m_2;
import z9.n_2;
import z9.o_2;

public final class DataMatrixDecoder implements k_2 {
  /**
   * A shared empty array, returned as the points for pure-barcode reads so that no array is
   * allocated per call.
   */
  public static final o_2[] NO_POINTS = new o_2[0];

  /**
   * Created once in the constructor and reused by every call to a.
   */
  public final c_2 decoder;

  public DataMatrixDecoder() {
    this.decoder = new c_2(0);
  }

  @Override
  public m_2 a(b_2 image, Map hints) throws z9.c_2, e_2, i {
    fa.e_2 decoderResult;
    o_2[] points;
    if (hints != null && hints.containsKey(d_2.PURE_BARCODE)) {
      fa.b_2 bits = image.a();
      int[] leftTop = bits.e();
      int[] rightBottom = bits.c();
      // Either corner being missing means no symbol, so the read fails.
      if (leftTop == null || rightBottom == null) {
        throw i.a();
      }
      int width = bits.a;
      int left = leftTop[0];
      int top = leftTop[1];
      // Walks right from leftTop while the bit is set. The length of the run is taken as the
      // module size. For example, starting at x=10 with the first clear bit at x=14 gives a module
      // size of 4.
      while (left < width && bits.b(left, top)) {
        left++;
      }
      // A run that reaches the image width has no module boundary, so the read fails.
      if (left == width) {
        throw i.a();
      }
      int moduleSize = left - leftTop[0];
      if (moduleSize == 0) {
        throw i.a();
      }
      // Integer division drops partial modules. For example, leftTop (10,10), rightBottom (49,49)
      // and module size 4 give (49-10+1)/4 = 10 modules per side.
      int matrixWidth = (rightBottom[0] - leftTop[0] + 1) / moduleSize;
      int matrixHeight = (rightBottom[1] - leftTop[1] + 1) / moduleSize;
      if (matrixWidth <= 0 || matrixHeight <= 0) {
        throw i.a();
      }
      // Half a module moves each sample to the middle of its module. With module size 4 and left
      // 10, column x is read at x*4+12.
      int nudge = moduleSize / 2;
      top += nudge;
      left = leftTop[0] + nudge;
      fa.b_2 newBits = new fa.b_2(matrixWidth, matrixHeight);
      for (int y = 0; y < matrixHeight; y++) {
        int iOffset = y * moduleSize + top;
        for (int x = 0; x < matrixWidth; x++) {
          if (bits.b(x * moduleSize + left, iOffset)) {
            newBits.h(x, y);
          }
        }
      }
      decoderResult = decoder.c(newBits);
      points = NO_POINTS;
    } else {
      fa.b_2 bits = image.a();
      d0_2 detector = new d0_2(bits);
      // Index 3 feeds pointC and index 2 feeds pointD, so the four a0 calls below go in the order
      // A-B, B-C, C-D, D-A.
      o_2[] vertices = ((z_2) detector.c).b();
      o_2 pointA = vertices[0];
      o_2 pointB = vertices[1];
      o_2 pointC = vertices[3];
      o_2 pointD = vertices[2];
      int minDimension = detector.a0(pointA, pointB);
      int minDimension2 = detector.a0(pointB, pointC);
      int minDimension3 = detector.a0(pointC, pointD);
      int minDimension4 = detector.a0(pointD, pointA);
      o_2 mA = pointD;
      o_2 mB = pointA;
      o_2 mC = pointB;
      o_2 mD = pointC;
      // The comparisons rotate the labels so that the side with the smallest a0 value becomes
      // mB-mC. If A-B is smallest, that gives mA=D, mB=A, mC=B, mD=C. On a tie the earlier side is
      // kept.
      int smallest = minDimension;
      if (minDimension > minDimension2) {
        mA = pointA;
        mB = pointB;
        mC = pointC;
        mD = pointD;
        smallest = minDimension2;
      }
      if (smallest > minDimension3) {
        mA = pointB;
        mB = pointC;
        mC = pointD;
        mD = pointA;
      } else {
        // Carries the running minimum forward, so the D-A comparison is made against the smallest
        // value so far.
        minDimension3 = smallest;
      }
      if (minDimension3 > minDimension4) {
        mA = pointC;
        mB = pointD;
        mC = pointA;
        mD = pointB;
      }
      int shift = (detector.a0(mA, mD) + 1) * 4;
      o_2 tmpA = d0_2.W(mB, mC, shift);
      o_2 tmpB = d0_2.W(mC, mB, shift);
      int tmpC = detector.a0(tmpA, mA);
      int tmpD = detector.a0(tmpB, mD);
      // Rotates the labels one more step when the value from tmpA to mA is not less than the value
      // from tmpB to mD.
      if (tmpC >= tmpD) {
        o_2 first = mA;
        mA = mB;
        mB = mC;
        mC = mD;
        mD = first;
      }
      // Two candidates for the fourth corner, derived from the other three.
      int transitionsAD = detector.a0(mA, mD);
      o_2 shiftedA = d0_2.W(mA, mB, (detector.a0(mB, mD) + 1) * 4);
      o_2 shiftedC = d0_2.W(mC, mB, (transitionsAD + 1) * 4);
      int transitionsA = detector.a0(shiftedA, mD);
      int transitionsC = detector.a0(shiftedC, mD);
      float stepA = transitionsA + 1;
      // Each candidate is mD plus a fraction of one side. With mB=(0,0), mC=(100,0), mD=(0,100)
      // and transitionsA=9, the candidate is (10,100).
      o_2 topRight = new o_2((mC.a - mB.a) / stepA + mD.a, (mC.b - mB.b) / stepA + mD.b);
      float stepC = transitionsC + 1;
      o_2 altTopRight = new o_2((mA.a - mB.a) / stepC + mD.a, (mA.b - mB.b) / stepC + mD.b);
      // If only one candidate passes detector.I, that candidate is used. If neither passes,
      // topRight becomes null and the read fails. If both pass, the one with the larger summed a0
      // value wins, and a tie goes to altTopRight.
      if (!detector.I(topRight)) {
        if (!detector.I(altTopRight)) {
          topRight = null;
        } else {
          topRight = altTopRight;
        }
      } else if (detector.I(altTopRight)) {
        int sumTopRight = detector.a0(shiftedA, topRight) + detector.a0(shiftedC, topRight);
        if (sumTopRight <= detector.a0(shiftedA, altTopRight) + detector.a0(shiftedC, altTopRight)) {
          topRight = altTopRight;
        }
      }
      if (topRight == null) {
        throw i.a();
      }
      int dimensionA = detector.a0(mA, topRight) + 1;
      o_2 edgeA = d0_2.W(mA, mB, (detector.a0(mC, topRight) + 1) * 4);
      o_2 edgeC = d0_2.W(mC, mB, dimensionA * 4);
      int transitionsTop = detector.a0(edgeA, topRight);
      int dimensionTop = transitionsTop + 1;
      int transitionsRight = detector.a0(edgeC, topRight);
      int dimensionRight = transitionsRight + 1;
      // An odd dimension is raised to the next even number. For example, 10 transitions give 11,
      // which is stored as 12; 11 transitions give 12, which stays 12.
      if ((dimensionTop & 1) == 1) {
        dimensionTop = transitionsTop + 2;
      }
      if ((dimensionRight & 1) == 1) {
        dimensionRight = transitionsRight + 2;
      }
      o_2[] centers = new o_2[4];
      // The centroid of the four corners. Each corner is passed together with it to d0_2.Q.
      float cx = (mA.a + mB.a + mC.a + topRight.a) / 4.0F;
      float cy = (mA.b + mB.b + mC.b + topRight.b) / 4.0F;
      o_2 movedA = d0_2.Q(mA, cx, cy);
      o_2 movedB = d0_2.Q(mB, cx, cy);
      o_2 movedC = d0_2.Q(mC, cx, cy);
      o_2 movedTopRight = d0_2.Q(topRight, cx, cy);
      int shiftX = dimensionRight * 4;
      int shiftY = dimensionTop * 4;
      // Each center is moved toward one neighbour by shiftX and then toward another by shiftY, in
      // a fixed order per corner.
      centers[0] = d0_2.W(d0_2.W(movedA, movedB, shiftX), movedTopRight, shiftY);
      centers[1] = d0_2.W(d0_2.W(movedB, movedA, shiftX), movedC, shiftY);
      centers[2] = d0_2.W(d0_2.W(movedC, movedTopRight, shiftX), movedB, shiftY);
      centers[3] = d0_2.W(d0_2.W(movedTopRight, movedC, shiftX), movedA, shiftY);
      o_2 corner0 = centers[0];
      o_2 corner1 = centers[1];
      o_2 corner2 = centers[2];
      o_2 corner3 = centers[3];
      int transitionsWidth = detector.a0(corner0, corner3);
      int gridWidth = transitionsWidth + 1;
      int transitionsHeight = detector.a0(corner2, corner3);
      int gridHeight = transitionsHeight + 1;
      if ((gridWidth & 1) == 1) {
        gridWidth = transitionsWidth + 2;
      }
      if ((gridHeight & 1) == 1) {
        gridHeight = transitionsHeight + 2;
      }
      // Nearly square symbols are sampled as squares.
      if (gridWidth * 4 < gridHeight * 6 && gridHeight * 4 < gridWidth * 6) {
        // 12 by 14 passes both tests (48<84 and 56<72) and becomes 14 by 14. 10 by 16 fails the
        // second test (64 is not less than 60) and stays rectangular.
        gridWidth = Math.max(gridWidth, gridHeight);
        gridHeight = gridWidth;
      }
      // The grid corners sit at cell centers, half a cell inside each edge.
      float right = gridWidth - 0.5F;
      float bottom = gridHeight - 0.5F;
      fa.b_2 sampleGrid = e0_2.O(bits, gridWidth, gridHeight,
          g_2.a(0.5F, 0.5F, right, 0.5F, right, bottom, 0.5F, bottom, corner0.a, corner0.b, corner3.a, corner3.b,
          corner2.a, corner2.b, corner1.a, corner1.b));
      // The points are returned in the order corner0, corner1, corner2, corner3, the same order
      // used for the mapping.
      points = new o_2[] { corner0, corner1, corner2, corner3 };
      decoderResult = decoder.c(sampleGrid);
    }
    final m_2 result = new m_2(decoderResult.b, decoderResult.a, points, a_2.DATA_MATRIX);
    List byteSegments = decoderResult.c;
    // Byte segments and error-correction level are added only when present. The corrected-error
    // count and the symbology identifier are always added.
    if (byteSegments != null) {
      result.b(n_2.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.d;
    if (ecLevel != null) {
      result.b(n_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    result.b(n_2.ERRORS_CORRECTED, decoderResult.e);
    int symbologyModifier = decoderResult.j;
    // A modifier of 1, for example, gives "]d1".
    result.b(n_2.SYMBOLOGY_IDENTIFIER, "]d" + symbologyModifier);
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }
}
