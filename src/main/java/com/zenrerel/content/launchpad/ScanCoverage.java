package com.zenrerel.content.launchpad;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The order a launch pad walks its square scan: outward in rings from the centre, sorted by angle
 * within each ring.
 *
 * <p>One table per radius, computed once and cached.
 */
public final class ScanCoverage {

    /**
     * computeIfAbsent on a ConcurrentHashMap is atomic, so each radius is built at most once even
     * if of() is called from several threads.
     */
    private static final Map<Integer, ScanCoverage> CACHE = new ConcurrentHashMap<>();

    private final int radius;
    /** {dx, dz} in walk order, ring by ring. */
    private final int[][] order;
    /** Grid index -> walk rank. */
    private final int[] indexOf;

    private ScanCoverage(int radius) {
        this.radius = radius;
        // Radius 2 gives edge 5 and 25 cells.
        int edge = radius * 2 + 1;
        List<int[]> all = new ArrayList<>(edge * edge);
        for (int dz = -radius; dz <= radius; dz++)
            for (int dx = -radius; dx <= radius; dx++) all.add(new int[]{dx, dz});
        // The ring is the larger of |dx| and |dz|; within a ring, atan2 orders the cells from just
        // above -π up to π. For radius 1 the walk is (0,0), then (-1,-1), (0,-1), (1,-1), (1,0),
        // (1,1), (0,1), (-1,1), (-1,0).
        all.sort(Comparator
                .comparingInt((int[] o) -> Math.max(Math.abs(o[0]), Math.abs(o[1])))
                .thenComparingDouble(o -> Math.atan2(o[1], o[0])));
        order = all.toArray(new int[0][]);
        indexOf = new int[edge * edge];
        for (int i = 0; i < order.length; i++)
            indexOf[(order[i][1] + radius) * edge + (order[i][0] + radius)] = i;
    }

    public static ScanCoverage of(int radius) {
        return CACHE.computeIfAbsent(radius, ScanCoverage::new);
    }

    public int radius() {
        return radius;
    }

    public int total() {
        return order.length;
    }

    /** {dx, dz} of walk rank {@code step}. */
    public int[] offset(int step) {
        // Not bounds-checked: step must be in [0, total()).
        return order[step];
    }

    /** The walk rank of {dx, dz}, or -1 off the grid. */
    public int indexOf(int dx, int dz) {
        if (Math.abs(dx) > radius || Math.abs(dz) > radius) return -1;
        int edge = radius * 2 + 1;
        return indexOf[(dz + radius) * edge + (dx + radius)];
    }
}
