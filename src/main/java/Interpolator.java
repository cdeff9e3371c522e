/**
 * Drives a node from keyframes on each tick. It finds the active keyframe for the time, which may
 * loop, then blends it with the next keyframe or copies it into values as 16.16 fixed point. It
 * hands the values to node.applyState. The first tick reads the node's current state into the
 * sink; later ticks push only when values 0 to 3 changed.
 */
public class Interpolator extends AudioSink {

    public short[] params;

    public void onTick(int curTime, int delta) {
        if (this.node == null) {
            return;
        }
        short[] params = this.params;
        int[] values = this.values;
        int t = curTime;
        short duration = params[1];
        short loopLength = params[5];
        int[] result = GameUtil.keyframes;
        // A nonzero params[5] loops time and keeps it non-negative: -30 with length 100 gives 70.
        if (loopLength != 0) {
            int loopedCur = curTime % loopLength;
            if (loopedCur < 0) {
                loopedCur += loopLength;
            }
            t = loopedCur;
        }
        int segActive = GameUtil.findKeyframe(t, params);
        GameUtil.loadKeyframe(segActive, result, 0, params);
        if (params[4] == 1) {
            GameUtil.loadKeyframe(segActive + 1, result, 4, params);
            int segEnd = segActive + 1;
            int loopedT = t;
            short segStart = params[6 + segActive];
            int segDur = 0;
            // On the last keyframe with looping, the segment runs to the loop end and on to the
            // first start. E.g. loop 100, starts 10 and 60, t 5: length 50, t taken as 105, ratio
            // 45/50.
            if (segEnd >= params[0]) {
                if (params[5] != 0) {
                    segDur = params[5] - segStart + params[6];
                    if (t < segStart) {
                        loopedT = t + params[5];
                    }
                }
            } else {
                segDur = params[6 + segEnd] - segStart;
            }
            // 16.16 fixed-point position between the two keyframes
            int ratio;
            // A zero length, as on the last keyframe without looping, puts full weight on the
            // second keyframe.
            if (segDur == 0) {
                ratio = 65536;
            } else {
                ratio = (loopedT - segStart << 16) / segDur;
            }
            // Keyframe values carry params[3] fraction bits and are shifted up to 16; the long
            // products keep the blend from overflowing int.
            int shift = 16 - params[3];

            for (int i = 0; i < duration; i++) {
                int from = result[i] << shift;
                int to = result[4 + i] << shift;
                values[i]
                        = (int) (((long) from) * (65536 - ratio) >> 16)
                        + (int) (((long) to) * ratio >> 16);
            }
        } else {
            for (int i = 0; i < duration; i++) {
                values[i] = result[i] << 16 - params[3];
            }
        }
        if (this.node == null) {
            return;
        }
        if (this.stage == 0) {
            this.node.applyState(this.index, false, this);

            this.stage = 1;
        }
        // Push the state only when it differs from the last applied one
        boolean changed;
        // values 8 to 11 hold the last pushed state, and primed 0 forces the first push.
        if (this.primed != 0) {
            changed = false;
            for (int i = 0; i < 4; ++i) {
                if (this.values[8 + i] != this.values[i]) {
                    changed = true;
                    break;
                }
            }
        } else {
            changed = true;
        }
        if (changed) {
            this.node.applyState(this.index, true, this);
            for (int i = 0; i < 4; i++) {
                this.values[8 + i] = this.values[0 + i];
            }
            this.primed = 1;
        }
    }
}
