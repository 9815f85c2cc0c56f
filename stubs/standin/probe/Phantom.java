/*
 * Part of the stand-in for the imaging probe (a device these machines lack; see ProbeStandIn). The one
 * generator behind every frame it sends: a tissue phantom 40 mm wide with speckle, two bright layers, a
 * cyst, point targets and a vessel whose flow pulses at 72 beats per minute. It breathes a little, so
 * live frames change; nothing is canned.
 */
package standin.probe;

final class Phantom {
    static final double WIDTH = 40, VESSEL_DEPTH = 40, VESSEL_RADIUS = 4;

    /** Echo amplitude (0..about 1) at lateral x mm, depth z mm, time t s. */
    static double echo(double x, double z, double t) {
        z -= Math.sin(2 * Math.PI * t / 4);
        double r = Math.abs(z - VESSEL_DEPTH);
        if (r < VESSEL_RADIUS) return 0.03;
        if (r < VESSEL_RADIUS + 0.5) return 0.85;
        if (Math.hypot(x - 12, z - 60) < 6) return 0.04;
        if (Math.hypot(x - 28, z - 25) < 0.7 || Math.abs(x - 20) < 0.7 && z > 55 && (z % 15) < 1.2) return 1;
        if (Math.abs(z - 4) < 0.6 || Math.abs(z - 18) < 0.5) return 0.9;
        int h = (int) Math.floor(x * 4) * 73856093 ^ (int) Math.floor(z * 6) * 19349663;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        return (0.25 + 0.75 * ((h >>> 8) & 0xffff) / 65536.0) * 0.45 * Math.exp(-z / 150);
    }

    /** Flow velocity (-1..1, 0 outside the vessel) at depth z mm, time t s. */
    static double flow(double z, double t) {
        double r = Math.abs(z - Math.sin(2 * Math.PI * t / 4) - VESSEL_DEPTH) / VESSEL_RADIUS;
        return r < 1 ? (1 - r * r) * pulse(t) * 0.9 : 0;
    }

    /** The heart beat: 0.25 between beats, 1 at the systolic peak. */
    static double pulse(double t) {
        double p = t / (60.0 / 72) % 1;
        return 0.25 + 0.75 * Math.exp(-Math.pow((p - 0.15) / 0.08, 2));
    }
}
