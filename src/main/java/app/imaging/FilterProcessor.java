/*
 * Cleans up one frame of byte samples held in a PowerData and writes the result back into that
 * same object. The FrameFilter in settings supplies the pass counts and carries state across
 * calls. That state is the last five binary masks, used for voting, and the previous output, used
 * for decay blending, so frames must be fed in order. A normal frame goes through median, optional
 * mean, voting, line averaging, dilate-then-erode and blending. A frame whose settings are ready
 * gets only a cross-shaped median and line averaging.
 */
package app.imaging;

import app.payload.BData;
import app.payload.PowerData;

public class FilterProcessor {
   /**
    * Configuration plus cross-frame state: filterFrame reads its pass counts and flags and mutates
    * its history and cache, so frames from different streams passed through one FrameFilter would
    * vote and blend against each other.
    */
   public FrameFilter settings;

   /**
    * Stores the given configuration by reference, so later changes to that FrameFilter affect this
    * processor.
    */
   public static FilterProcessor create(FrameFilter config) {
      FilterProcessor instance = new FilterProcessor();
      instance.settings = config;
      return instance;
   }

   /**
    * Rows span firstLine..lastLine inclusive, so firstLine 0 and lastLine 99 give 100 rows. The
    * median passes rewrite input.bufferB in place, and the final full-width result replaces
    * bufferA. Returns the same input object.
    */
   public PowerData filterFrame(PowerData input, BData source) {
      byte[] bdata = input.bufferB;
      byte[] sourceData = source.data;
      int colorStart = input.firstLine;
      int colorEnd = input.lastLine;
      int scanStart = input.firstSample;
      int scanEnd = input.lastSample;
      int scanHeight = colorEnd - colorStart + 1;
      FrameFilter cfg = this.settings;
      // offset picks the median strength: 1 gives two 3x3 passes, 2 gives one 5x5 pass, and any
      // other value gives one 3x3 pass.
      int medianIterations = 1;
      int kernelSize = 3;
      if (cfg.offset == 1) {
         medianIterations = 2;
      } else if (cfg.offset == 2) {
         medianIterations = 1;
         kernelSize = 5;
      }

      // frameSize picks how many 3x3 mean passes follow the median: 1 or 2, and none for any other
      // value.
      int gaussianIterations = 0;
      if (cfg.frameSize == 1) {
         gaussianIterations = 1;
      } else if (cfg.frameSize == 2) {
         gaussianIterations = 2;
      }

      // Masking runs before any filtering, so the median passes see the masked buffer.
      if (this.settings.active) {
         this.settings.maskByThreshold(bdata, sourceData, colorStart, colorEnd, this.settings.activeLevel);
      }

      // bdata holds half-width lines with a 256-byte row stride, so its columns are half the
      // sample range; for example, samples 10..300 map to columns 5..150.
      int halfStart = scanStart / 2;
      byte[] result;
      if (!this.settings.ready) {
         int halfEnd = scanEnd / 2;
         int halfKernel = kernelSize / 2;
         // Snapshot so each median iteration reads only the previous iteration's values, not
         // pixels already replaced in this sweep.
         byte[] temp = new byte[bdata.length];

         // Pass 1: median filter over columns halfStart..halfEnd
         int midIter;
         for (midIter = 0; midIter < medianIterations; midIter++) {
            System.arraycopy(bdata, 0, temp, 0, bdata.length);

            for (int row = 0; row < scanHeight; row++) {
               for (int col = halfStart; col <= halfEnd; col++) {
                  // 49 slots fit a 7x7 window, more than the largest kernel here needs (5x5, 25
                  // samples). Neighbours outside the row range or the half-column range are
                  // dropped, so edge windows hold fewer samples.
                  byte[] window = new byte[49];
                  int count = 0;

                  for (int ky = row - halfKernel; ky <= row + halfKernel; ky++) {
                     if (ky >= 0 && ky < scanHeight) {
                        for (int kx = col - halfKernel; kx <= col + halfKernel; kx++) {
                           if (kx >= halfStart && kx <= halfEnd) {
                              window[count] = temp[ky * 256 + kx];
                              count++;
                           }
                        }
                     }
                  }

                  // Bubble sort the window
                  for (int n = 0; n < count - 1; n++) {
                     // Ascending sort comparing bytes as unsigned 0..255; a signed comparison
                     // would order 128..255 before 0.
                     for (int m = 0; m < count - 1 - n; m++) {
                        if ((window[m] & 255) > (window[m + 1] & 255)) {
                           byte tmp = window[m];
                           window[m] = window[m + 1];
                           window[m + 1] = tmp;
                        }
                     }
                  }

                  // Index count/2 gives the upper median for even counts: a 3x3 corner window
                  // holds 4 samples and yields the third smallest.
                  bdata[row * 256 + col] = window[count / 2];
               }
            }
         }

         // Pass 2: 3x3 mean filter (optional)
         if (gaussianIterations > 0) {
            // blurCopy accumulates the result across mean passes; blurTemp is each pass's frozen
            // input.
            byte[] blurCopy = new byte[bdata.length];
            System.arraycopy(bdata, 0, blurCopy, 0, bdata.length);
            byte[] blurTemp = new byte[bdata.length];

            for (int gIter = 0; gIter < gaussianIterations; gIter++) {
               System.arraycopy(blurCopy, 0, blurTemp, 0, bdata.length);

               for (int row = 0; row < scanHeight; row++) {
                  for (int col = halfStart; col <= halfEnd; col++) {
                     byte[] gWindow = new byte[49];
                     int gCount = 0;

                     for (int ky = row - 1; ky <= row + 1; ky++) {
                        if (ky >= 0 && ky < scanHeight) {
                           for (int kx = col - 1; kx <= col + 1; kx++) {
                              if (kx >= halfStart && kx <= halfEnd) {
                                 gWindow[gCount] = blurTemp[ky * 256 + kx];
                                 gCount++;
                              }
                           }
                        }
                     }

                     // Simple average of the window
                     int sum = 0;
                     for (int t = 0; t < gCount; t++) {
                        sum += gWindow[t] & 255;
                     }
                     // The centre pixel is always in range, so gCount is at least 1. Division
                     // truncates: samples 10, 10 and 11 average to 31/3 = 10.
                     blurCopy[row * 256 + col] = (byte)(sum / gCount & 255);
                  }
               }
            }

            // From here bdata is a fresh array, so later passes no longer write into
            // input.bufferB.
            bdata = new byte[bdata.length];
            System.arraycopy(blurCopy, 0, bdata, 0, bdata.length);
         }

         // Pass 3: condense bdata to bitmask + temporal voting
         int maskLen = bdata.length;
         byte[] bitmask = new byte[maskLen];

         // Only the scanned rows are classified, and bytes past them stay 0. Signed -1, 0 and 1
         // (unsigned 255, 0, 1) count as off, and any other value counts as on.
         for (int i = 0; i < scanHeight * 256; i++) {
            if (bdata[i] < 2 && bdata[i] > -2) {
               bitmask[i] = 0;
            } else {
               bitmask[i] = 1;
            }
         }

         // Temporal voting with FIFO
         if (this.settings.history.size() > 0 && maskLen != this.settings.history.get(0).length) {
            // A changed mask length means the frame geometry changed, so old masks are discarded
            // rather than voted against mismatched indices.
            this.settings.history.clear();
         }

         this.settings.history.add(bitmask);

         while (this.settings.history.size() > 5) {
            this.settings.history.remove(0);
         }

         // Voting starts only once five masks exist, so the first four frames after a start or
         // geometry change pass through unvoted.
         if (this.settings.history.size() >= 5) {
            // voted covers only the scanned rows, so bdata may become shorter here.
            byte[] voted = new byte[scanHeight * 256];
            System.arraycopy(bdata, 0, voted, 0, scanHeight * 256);

            // A pixel keeps its value only if it was on in at least 3 of the last 5 masks; for
            // example, on, off, on, on, off sums to 3 and survives.
            for (int i = 0; i < scanHeight * 256; i++) {
               int votes = 0;

               for (int v = 0; v < 5; v++) {
                  votes += this.settings.history.get(v)[i];
               }

               if (votes < 3) {
                  voted[i] = 0;
               }
            }

            bdata = voted;
         }

         // The result is indexed below with a 512-byte stride and the full sample columns
         // scanStart..scanEnd.
         result = this.settings.averageLines(bdata, scanHeight, 256, halfStart, halfEnd);

         // Pass 5: 3x3 dilate, then 3x3 erode
         for (int pass = 0; pass < 1; pass++) {
            // Runs once: a 3x3 dilate, then a 3x3 erode, which fills small dark gaps between
            // brighter pixels; each reads from the snapshot in dilated.
            byte[] dilated = new byte[result.length];
            System.arraycopy(result, 0, dilated, 0, result.length);

            // Dilate: 3x3 max
            for (int row = 0; row < scanHeight; row++) {
               for (int col = scanStart; col <= scanEnd; col++) {
                  // 0 is the unsigned minimum, so any in-window value can raise it.
                  byte maxVal = 0;

                  for (int ky = row - 1; ky <= row + 1; ky++) {
                     if (ky >= 0 && ky < scanHeight) {
                        for (int kx = col - 1; kx <= col + 1; kx++) {
                           if (kx >= scanStart && kx <= scanEnd) {
                              byte val = dilated[ky * 512 + kx];
                              if ((val & 255) > (maxVal & 255)) {
                                 maxVal = val;
                              }
                           }
                        }
                     }
                  }

                  result[row * 512 + col] = maxVal;
               }
            }

            // Re-snapshot so the erode reads only dilated values.
            System.arraycopy(result, 0, dilated, 0, result.length);

            // Erode: 3x3 min
            for (int row = 0; row < scanHeight; row++) {
               for (int col = scanStart; col <= scanEnd; col++) {
                  // -1 is 255 unsigned, the maximum, so any in-window value can lower it.
                  byte minVal = -1;

                  for (int ky = row - 1; ky <= row + 1; ky++) {
                     if (ky >= 0 && ky < scanHeight) {
                        for (int kx = col - 1; kx <= col + 1; kx++) {
                           if (kx >= scanStart && kx <= scanEnd) {
                              byte val = dilated[ky * 512 + kx];
                              if ((val & 255) < (minVal & 255)) {
                                 minVal = val;
                              }
                           }
                        }
                     }
                  }

                  result[row * 512 + col] = minVal;
               }
            }
         }

         // Pass 6: decay blend with cache
         if (this.settings.cache != null && this.settings.cache.length == result.length) {
            // Only scanned rows and columns are written; other bytes of blended stay 0.
            byte[] blended = new byte[result.length];

            for (int row = 0; row < scanHeight; row++) {
               for (int col = scanStart; col <= scanEnd; col++) {
                  int idx = row * 512 + col;
                  // Brighter pixels take the new value at once, and darker ones fade. With step 4,
                  // new 100 and cached 200 give 100*3/4 + 200/4 = 75 + 50 = 125; step is an
                  // integer divisor and must not be 0.
                  if ((result[idx] & 255) > (this.settings.cache[idx] & 255)) {
                     blended[idx] = result[idx];
                  } else {
                     blended[idx] = (byte)(
                        (result[idx] & 255) * (this.settings.step - 1) / this.settings.step
                              + ((this.settings.cache[idx] & 255) / this.settings.step & 255)
                           & 255
                     );
                  }
               }
            }

            this.settings.cache = blended;
            result = blended;
         } else {
            // With no matching cache, the cache shares the very array returned in bufferA.
            this.settings.cache = result;
         }
      } else {
         // Ready path: one median pass over a cross-shaped 3x3 kernel, no voting/dilate/erode
         int halfEnd = scanEnd / 2;
         // Ready frames ignore offset and frameSize and skip mean, voting, closing and blending,
         // so history and cache are left unchanged.
         byte[] tempx = new byte[bdata.length];

         for (int passx = 0; passx < 1; passx++) {
            System.arraycopy(bdata, 0, tempx, 0, bdata.length);

            for (int row = 0; row < scanHeight; row++) {
               for (int col = halfStart; col <= halfEnd; col++) {
                  byte[] window = new byte[49];
                  int count = 0;

                  for (int ky = row - 1; ky <= row + 1; ky++) {
                     if (ky >= 0 && ky < scanHeight) {
                        for (int kx = col - 1; kx <= col + 1; kx++) {
                           // Excludes the four diagonal corners, leaving a plus shape of up to 5
                           // samples; an interior median is the third smallest of those 5.
                           if (kx >= halfStart && kx <= halfEnd && (ky - row != -1 || kx - col != -1)
                              && (ky - row != -1 || kx - col != 1)
                              && (ky - row != 1 || kx - col != -1)
                              && (ky - row != 1 || kx - col != 1)) {
                              window[count] = tempx[ky * 256 + kx];
                              count++;
                           }
                        }
                     }
                  }

                  for (int n = 0; n < count - 1; n++) {
                     for (int m = 0; m < count - 1 - n; m++) {
                        if ((window[m] & 255) > (window[m + 1] & 255)) {
                           byte tmpx = window[m];
                           window[m] = window[m + 1];
                           window[m + 1] = tmpx;
                        }
                     }
                  }

                  bdata[row * 256 + col] = window[count / 2];
               }
            }
         }

         result = this.settings.averageLines(bdata, scanHeight, 256, halfStart, halfEnd);
      }

      // The filtered frame replaces bufferA on the PowerData that was passed in.
      input.bufferA = result;
      return input;
   }
}
