/*
 * Produces arrays of values running from a start toward an end under a chosen easing curve. make
 * picks a function factory by EASING constant, passing the constant's power, and each factory
 * returns a lambda that fills the array. Linear easing starts at the start value and stops one
 * step short of the end. The power curves skip the start value and finish exactly on the end.
 */
package ru.prinoto.stickman.generator.interpolator;

/**
 * Transition making with easing functions.
 */
public class Easing {

    /**
     * Linear: element i is f + i*(s-f)/num. With f=0, s=10 and num=4 this gives 0, 2.5, 5 and 7.5,
     * so s is never included, and num 0 gives an empty array.
     */
    private static EasingFunction no() {
        return (f, s, num) -> {
            float[] transitions = new float[num];

            float range = s - f;
            float step = range / num;

            for (int i = 0; i < num; i++) {
                float value = i * step + f;
                transitions[i] = value;
            }

            return transitions;
        };
    }

    private static EasingFunction in(final int power) {
        return (f, s, num) -> {
            float[] transitions = new float[num];

            float range = s - f;

            int i = 0;
            for (float position = 0; i < num; position++, i++) {
                // The curve is sampled at (position+1)/num. With power 3, num 2, f 0 and s 8, it
                // gives 1 and then 8.
                float value = f + in(position + 1, num, power) * (range);
                transitions[i] = value;
            }

            return transitions;
        };
    }

    private static EasingFunction inOut(final int power) {
        return (f, s, num) -> {
            float[] transitions = new float[num];

            float range = s - f;

            int i = 0;
            for (float position = 0; i < num; position++, i++) {
                float value = f + inOut(position + 1, num, power) * (range);
                transitions[i] = value;
            }

            return transitions;
        };
    }

    private static EasingFunction out(final int power) {
        return (f, s, num) -> {
            float[] transitions = new float[num];

            float range = s - f;

            int i = 0;
            for (float position = 0; i < num; position++, i++) {
                float value = f + out(position + 1, num, power) * (range);
                transitions[i] = value;
            }

            return transitions;
        };
    }

    /**
     * Ease-in: x to the power, starting slow and reaching 1 at x 1.
     */
    private static float in(float i, float range, int power) {
        float x = i / range;

        return (float) Math.pow(x, power);
    }

    /**
     * Ease-out: the mirror of ease-in, fast at first and flattening toward 1.
     */
    private static float out(float i, float range, int power) {
        float x = i / range;

        return (float) (1 - Math.pow(1 - x, power));
    }

    private static float inOut(float i, float range, int power) {
        float x = i / range;

        // Below halfway, the first half is an ease-in scaled to 0..0.5. Above it, a mirrored
        // ease-in covers 0.5..1; both halves give 0.5 at x 0.5.
        if (x < 0.5f) {
            x *= 2;
            return (float) Math.pow(x, power) / 2;
        } else {
            x = 1 - x;
            x *= 2;
            return (float) (1 - Math.pow(x, power) / 2);
        }
    }

    private interface EasingFunction {
        float[] ease(float start, float finish, int number);
    }

    public enum EASING {
        NO(0),
        CUBIC_IN(3),
        CUBIC_OUT(3),
        CUBIC_IN_OUT(3),
        QUINT_IN(5),
        QUINT_OUT(5),
        QUINT_IN_OUT(5),
        SUPER_IN(7),
        SUPER_OUT(7),
        SUPER_IN_OUT(7);

        private EASING(int power) {
            mPower = power;
        }

        private int mPower;
    }

    /**
     * NO ignores the power, and every other constant shares one of three curves with its own
     * power: 3, 5 or 7.
     */
    public static float[] make(Easing.EASING easing, float start, float end, int num) {
        switch (easing) {
            case NO:
                return no().ease(start, end, num);
            case CUBIC_IN:
            case QUINT_IN:
            case SUPER_IN:
                return in(easing.mPower).ease(start, end, num);
            case CUBIC_OUT:
            case QUINT_OUT:
            case SUPER_OUT:
                return out(easing.mPower).ease(start, end, num);
            case CUBIC_IN_OUT:
            case QUINT_IN_OUT:
            case SUPER_IN_OUT:
                return inOut(easing.mPower).ease(start, end, num);
        }

        return null;
    }

}
