/*
 * Cleans a frame of signed phase bytes held on a thumbnail grid of 256 bytes per row and stores
 * the result in data.fullPixels. With config.ready false, five steps run in order: a circular
 * median filter, optional vector averaging of phase angles, a five-frame motion mask, a
 * dilate-then-erode pass over the 512-byte-per-row result of interpolateLines, and blending with
 * the previous output. With ready true, only a cross-shaped median and interpolateLines run. The
 * cos/sin tables, the pending motion history and lastFrame all live in the shared FrameFilter, so
 * each call depends on the calls before it.
 */
package app.imaging;

import app.payload.BData;
import app.payload.FrameData2;

/**
 * 相位数据降噪：环形中值滤波、矢量平滑、运动屏蔽、形态学滤波及帧间平均
 * @see #denoise(FrameData2, BData)
 */
public class BlockMatchDenoiser {

    /**
     * Holds the lookup tables, the filter settings, the motion history and the previous output,
     * all kept across calls. denoise dereferences it straight away, so it must be set first, as
     * create does.
     */
    public FrameFilter config;

    /**
     * 相位数据降噪
     *
     * @param data 输入帧数据
     * @param bd 屏蔽掩码数据
     * @return 当前帧处理后数据
     */
    public FrameData2 denoise(FrameData2 data, BData bd) {
        FrameFilter config = this.config;
        byte[] thumbPixels = data.thumbPixels;
        byte[] mask = bd.data;
        int lineOffset = data.firstLine;
        int height = data.lastLine;
        int firstColumn = data.firstSample;
        int lastColumn = data.lastSample;
        ///////////////////////////////////////////// 初始化三角函数表（步长 2π/256） /////////////////////////////////////////////
        if (!config.locked) {
            // Setting locked before filling means the 256-entry tables are built only once per
            // FrameFilter, and every later call that uses it reuses them.
            config.locked = true;
            for (int p = 0; p < 256; ++p) {
                // Index p maps to the angle p·2π/256, so a phase byte read as unsigned 0..255
                // indexes its own cos and sin. For example, p = 64 gives π/2, with cos 0 and sin
                // 1.
                double angle = p * 0.02454369260617026;
                config.gainTable[p] = (float) Math.cos(angle);
                config.curveTable[p] = (float) Math.sin(angle);
            }
        }
        ///////////////////////////////////////////// 滤波参数 /////////////////////////////////////////////
        int range = height - lineOffset + 1;
        int passes;
        int stride = 3;
        // offset picks the median window: 1 gives two 3x3 passes, 2 gives one 5x5 pass, and any
        // other value gives one 3x3 pass.
        switch (config.offset) {
            case 1:
                passes = 2;
                stride = 3;
                break;
            case 2:
                passes = 1;
                stride = 5;
                break;
            default:
                passes = 1;
                stride = 3;
                break;
        }

        int frameSizeExtraPasses = 0;
        // frameSize sets how many 3x3 vector-averaging passes run later: 1 or 2, otherwise none.
        switch (config.frameSize) {
            case 1:
                frameSizeExtraPasses = 1;
                break;
            case 2:
                frameSizeExtraPasses = 2;
                break;
            default:
                frameSizeExtraPasses = 0;
                break;
        }
        ///////////////////////////////////////////// 屏蔽区域 /////////////////////////////////////////////
        if (config.active) {
            config.maskByThreshold(thumbPixels, mask, lineOffset, height, config.activeLevel);
        }
        byte[] smeared;
        // ready=true skips vector averaging, motion masking, morphology and frame averaging, and
        // does not touch lastFrame.
        if (!config.ready) {
            // Thumbnail columns are half the full-grid columns; firstSample 10 and lastSample 501
            // give thumbnail columns 5 to 250.
            int startLine = firstColumn / 2;
            int endLine = lastColumn / 2;
            int length = thumbPixels.length;
            byte[] smoothed = new byte[length];
            System.arraycopy(thumbPixels, 0, smoothed, 0, thumbPixels.length);
            int off = stride / 2;
            byte[] nextt = new byte[thumbPixels.length];
            // 环形中值滤波：取与窗口内其余值环形距离之和最小的值
            for (int pass = 0; pass < passes; ++pass) {
                // Each pass reads only from nextt, a snapshot of the previous pass, so pixels
                // already replaced in smoothed do not affect their neighbours within the same
                // pass.
                System.arraycopy(smoothed, 0, nextt, 0, length);
                // Rows run from 0 to range - 1, where range = lastLine - firstLine + 1; the array
                // is addressed from row 0 whatever firstLine is.
                for (int y = 0; y < range; ++y) {
                    for (int x = startLine; x <= endLine; ++x) {
                        byte[] win = new byte[49];
                        int winCount = 0;
                        for (int wy = y - off; wy <= y + off; ++wy) {
                            // Samples outside the row or column range are skipped, so windows
                            // shrink at the edges; for example, a corner pixel with a 3x3 window
                            // sees 4 values.
                            if (wy < 0 || wy >= range) continue;
                            for (int wx = x - off; wx <= x + off; ++wx) {
                                if (wx < startLine || wx > endLine) continue;
                                win[winCount++] = nextt[wy * 256 + wx];
                            }
                        }
                        int bestIdx = 0;
                        // 65536 is larger than any reachable sum (at most 24 neighbours × 128 =
                        // 3072), so the first candidate always replaces it. On equal sums the
                        // earlier window entry is kept.
                        int bestSad = 65536;
                        for (int i = 0; i < winCount; ++i) {
                            int sad = 0;
                            for (int j = 0; j < winCount; ++j) {
                                if (i == j) continue;
                                int d = win[i] - win[j];
                                if (d < 0) d = -d;
                                // Distance is measured around the 256-step circle: 120 and -120
                                // differ by 240, which folds to 16.
                                if (d > 128) d = 256 - d;
                                sad += d;
                            }
                            if (sad >= bestSad) continue;
                            bestSad = sad;
                            bestIdx = i;
                        }
                        smoothed[y * 256 + x] = win[bestIdx];
                    }
                }
            }
            int length1 = thumbPixels.length;
            byte[] filtered = new byte[length1];
            System.arraycopy(smoothed, 0, filtered, 0, thumbPixels.length);
            // 矢量平均：按相位角的正余弦求 3x3 邻域平均方向
            if (frameSizeExtraPasses > 0) {
                byte[] averaged = new byte[length1];
                System.arraycopy(filtered, 0, averaged, 0, length1);
                byte[] source = new byte[length1];
                for (int pass = 0; pass < frameSizeExtraPasses; ++pass) {
                    System.arraycopy(averaged, 0, source, 0, length1);
                    for (int y = 0; y < range; ++y) {
                        for (int x = startLine; x <= endLine; ++x) {
                            float sinSum = 0.0f;
                            float cosSum = 0.0f;
                            for (int wy = y - 1; wy <= y + 1; ++wy) {
                                if (wy < 0 || wy >= range) continue;
                                for (int wx = x - 1; wx <= x + 1; ++wx) {
                                    if (wx < startLine || wx > endLine) continue;
                                    // Negative bytes are shifted by 256 to index the tables, so
                                    // -64 becomes 192, which is 270°.
                                    int value = source[wy * 256 + wx];
                                    if (value < 0) {
                                        value += 256;
                                    }
                                    cosSum += config.gainTable[value];
                                    sinSum += config.curveTable[value];
                                }
                            }
                            // atan2 gives a value in -π..π; adding π and dividing by 2π/256 maps
                            // it to 0..256, +0.5 rounds, and -128 undoes the shift. For nine
                            // values of 64, sinSum is 9 and atan2 is π/2, so (1.5π)/step = 192 and
                            // 192 - 128 = 64.
                            int angle = (int) ((Math.atan2(sinSum, cosSum) + 3.141592653589793) / 0.02454369260617026 + 0.5) - 128;
                            // An angle of exactly π gives 256 - 128 = 128, which wraps to -128 so
                            // the value fits a signed byte.
                            if (angle > 127) {
                                angle -= 256;
                            }
                            if (angle < -128) {
                                angle += 256;
                            }
                            averaged[y * 256 + x] = (byte) angle;
                        }
                    }
                }
                filtered = new byte[length1];
                System.arraycopy(averaged, 0, filtered, 0, length1);
            }
            // 运动标记：接近零的值视为静止
            int length2 = filtered.length;
            byte[] motion = new byte[length2];
            int count = range * 256;
            for (int p = 0; p < count; ++p) {
                // The values -1, 0 and 1 count as still (0); all other values count as moving (1).
                if (filtered[p] > -2 && filtered[p] < 2) {
                    motion[p] = 0;
                } else {
                    motion[p] = 1;
                }
            }
            // A frame of a different byte length clears the history, because the per-pixel counts
            // would no longer line up.
            if (config.pending.size() > 0 && config.pending.get(0).length != length2) {
                config.pending.clear();
            }
            config.pending.add(motion);
            // The queue keeps the newest five maps and drops the oldest first.
            while (config.pending.size() > 5) {
                config.pending.remove(0);
            }
            // 最近 5 帧中少于 2 帧有运动的点清零
            if (config.pending.size() >= 5) {
                // masked holds only the range × 256 bytes that are examined. Until five maps are
                // queued this block is skipped and filtered passes through unchanged.
                byte[] masked = new byte[count];
                System.arraycopy(filtered, 0, masked, 0, count);
                for (int p = 0; p < count; ++p) {
                    int moving = 0;
                    for (int h = 0; h < 5; ++h) {
                        moving += config.pending.get(h)[p];
                    }
                    // A pixel is zeroed when fewer than two of the last five frames marked it as
                    // moving: flags 0,1,0,0,1 sum to 2 and keep it, while 0,0,1,0,0 clears it.
                    if (moving < 2) {
                        masked[p] = 0;
                    }
                }
                filtered = masked;
            }
            // From this step on, the data is read with 512 bytes per row over columns
            // firstSample..lastSample.
            byte[] interpolated = config.interpolateLines(filtered, range, 256, startLine, endLine);
            for (int round = 0; round < 1; ++round) {
                int length3 = interpolated.length;
                byte[] source = new byte[length3];
                System.arraycopy(interpolated, 0, source, 0, length3);
                // 膨胀：取邻域中绝对值较大的极值
                for (int y = 0; y < range; ++y) {
                    for (int x = firstColumn; x <= lastColumn; ++x) {
                        // min and max start at 0, so min is never positive and max is never
                        // negative. The one with the larger magnitude wins and ties go to max:
                        // neighbours -5 and 3 give -5, while 2 and 7 give 7.
                        byte min = 0;
                        byte max = 0;
                        for (int wy = y - 1; wy <= y + 1; ++wy) {
                            if (wy < 0 || wy >= range) continue;
                            for (int wx = x - 1; wx <= x + 1; ++wx) {
                                if (wx < firstColumn || wx > lastColumn) continue;
                                byte value = source[wy * 512 + wx];
                                if (value < min) {
                                    min = value;
                                }
                                if (value > max) {
                                    max = value;
                                }
                            }
                        }
                        int idx = y * 512 + x;
                        if (Math.abs(min) > Math.abs(max)) {
                            interpolated[idx] = min;
                        } else {
                            interpolated[idx] = max;
                        }
                    }
                }
                // Refreshing source with the dilated frame makes the erosion read the dilation
                // output instead of the interpolated input.
                System.arraycopy(interpolated, 0, source, 0, interpolated.length);
                // 腐蚀：取邻域中最接近零的值
                for (int y = 0; y < range; ++y) {
                    for (int x = firstColumn; x <= lastColumn; ++x) {
                        // negative tracks the negative value closest to zero and positive tracks
                        // the non-negative value closest to zero, both starting from ±126. Values
                        // at or beyond ±126 never replace them.
                        byte negative = -126;
                        byte positive = 126;
                        for (int wy = y - 1; wy <= y + 1; ++wy) {
                            if (wy < 0 || wy >= range) continue;
                            for (int wx = x - 1; wx <= x + 1; ++wx) {
                                if (wx < firstColumn || wx > lastColumn) continue;
                                byte value = source[wy * 512 + wx];
                                if (value < 0 && value > negative) {
                                    negative = value;
                                } else if (value >= 0 && value < positive) {
                                    positive = value;
                                }
                            }
                        }
                        int idx = y * 512 + x;
                        // The smaller magnitude wins and ties go to positive, so -5 and 3 give 3.
                        // With no negatives in the window, -126 loses to any positive below 126.
                        if (Math.abs(negative) < Math.abs(positive)) {
                            interpolated[idx] = negative;
                        } else {
                            interpolated[idx] = positive;
                        }
                    }
                }
            }
            // 帧间平均
            byte[] previous = config.lastFrame;
            // On the first frame, or after the frame size changes, the current frame is stored and
            // returned without blending.
            if (previous != null && previous.length == interpolated.length) {
                smeared = new byte[interpolated.length];
                for (int y = 0; y < range; ++y) {
                    for (int x = firstColumn; x <= lastColumn; ++x) {
                        int idx = y * 512 + x;
                        // step is the blend divisor: the new value is last/step +
                        // (step-1)·current/step, using integer division that truncates toward
                        // zero.
                        int step = config.step;
                        // A step of 1 or less copies the frame; it is still stored as
                        // lastFrame.
                        if (step <= 1) {
                            smeared[idx] = interpolated[idx];
                        } else {
                            int current = interpolated[idx];
                            int last = previous[idx];
                            if (current > 0 && last < 0 || current < 0 && last > 0) {
                                // 异号时按环形距离展开后再平均
                                if (current > last) {
                                    // For opposite signs, the smaller value is raised by 256 when
                                    // the plain gap exceeds 128, so the blend goes the short way
                                    // round the circle. With step 2, current 120 and last -120,
                                    // last becomes 136, then 68 + 60 = 128, which wraps to -128.
                                    if (current - last > 128) {
                                        last += 256;
                                    }
                                } else if (last - current > 128) {
                                    current += 256;
                                }
                                int weighted = (step - 1) * current / step;
                                current = last / step + weighted;
                                if (current >= 128) {
                                    current -= 256;
                                }
                            } else if (Math.abs(current) < Math.abs(last)) {
                                // With equal signs the value is blended only when its magnitude
                                // shrank, so a rise takes effect at once and a fall is smoothed.
                                // With step 2, current 10 and last 40, the result is 20 + 5 = 25.
                                int weighted = (step - 1) * current / step;
                                current = last / step + weighted;
                                if (current >= 128) {
                                    current -= 256;
                                }
                            }
                            smeared[idx] = (byte) current;
                        }
                    }
                }
                // The blended frame becomes the next lastFrame, so each output feeds into the
                // following blend.
                config.lastFrame = smeared;
            } else {
                config.lastFrame = interpolated;
                smeared = interpolated;
            }
        } else {
            // The ready path uses the same thumbnail column range, but runs one median pass over a
            // five-point cross and keeps no history.
            int startLine = firstColumn / 2;
            int endLine = lastColumn / 2;
            byte[] smome = new byte[thumbPixels.length];
            System.arraycopy(thumbPixels, 0, smome, 0, thumbPixels.length);
            byte[] nextt = new byte[thumbPixels.length];
            // 十字形窗口的环形中值滤波
            for (int pass = 0; pass < 1; ++pass) {
                System.arraycopy(smome, 0, nextt, 0, thumbPixels.length);
                for (int y = 0; y < range; ++y) {
                    for (int x = startLine; x <= endLine; ++x) {
                        byte[] win = new byte[49];
                        int n12 = 0;
                        for (int wy = y - 1; wy <= y + 1; ++wy) {
                            if (wy < 0 || wy >= range) continue;
                            for (int wx2 = x - 1; wx2 <= x + 1; ++wx2) {
                                if (wx2 < startLine || wx2 > endLine) continue;
                                int dy = wy - y;
                                int dx = wx2 - x;
                                // The four diagonal corners are skipped, leaving the centre and
                                // its four direct neighbours.
                                if (dy == -1 && dx == -1) continue;
                                if (dy == -1 && dx == 1) continue;
                                if (dy == 1 && dx == -1) continue;
                                if (dy == 1 && dx == 1) continue;
                                win[n12++] = nextt[wy * 256 + wx2];
                            }
                        }
                        int bestIdx = 0;
                        int bestSad = 65536;
                        for (int i = 0; i < n12; ++i) {
                            int sad = 0;
                            for (int j = 0; j < n12; ++j) {
                                if (i == j) continue;
                                int d = win[i] - win[j];
                                if (d < 0) {
                                    d = -d;
                                }
                                if (d > 128) {
                                    d = 256 - d;
                                }
                                sad += d;
                            }
                            if (sad >= bestSad) continue;
                            bestSad = sad;
                            bestIdx = i;
                        }
                        smome[y * 256 + x] = win[bestIdx];
                    }
                }
            }
            byte[] input = new byte[thumbPixels.length];
            System.arraycopy(smome, 0, input, 0, thumbPixels.length);
            // The result of interpolateLines is used directly as the output; lastFrame and the
            // motion queue are left untouched.
            smeared = config.interpolateLines(input, range, 256, startLine, endLine);
        }
        data.fullPixels = smeared;
        return data;
    }

    /**
     * Passing one FrameFilter to several objects makes them share its tables and history.
     */
    public static BlockMatchDenoiser create(FrameFilter config) {
        BlockMatchDenoiser adapter = new BlockMatchDenoiser();
        adapter.config = config;
        return adapter;
    }
}
