// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

import net.minecraft.resources.ResourceKey;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

/** Collects problems met while reading or writing data, each under the path where it happened. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
        public void report(Problem problem) {
        }
    };

    void report(Problem problem);

    /** One step of a path: a field, an index, an entry. */
    @FunctionalInterface
    interface PathElement {
        String get();
    }

    PathElement EMPTY_ROOT = () -> "";

    record RootFieldPathElement(String name) implements PathElement {
        public String get() {
            return name;
        }
    }

    record FieldPathElement(String name) implements PathElement {
        public String get() {
            return "." + name;
        }
    }

    record IndexedFieldPathElement(String name, int index) implements PathElement {
        public String get() {
            return "." + name + "[" + index + "]";
        }
    }

    record IndexedPathElement(int index) implements PathElement {
        public String get() {
            return "[" + index + "]";
        }
    }

    record ElementReferencePathElement(ResourceKey<?> id) implements PathElement {
        public String get() {
            return "->{" + id.registry() + "@" + id.identifier() + "}";
        }
    }

    interface Problem {
        String description();
    }

    /** Keeps every problem with its path. */
    class Collector implements ProblemReporter {
        private final List<String> problems;
        private final String path;

        public Collector() {
            this(EMPTY_ROOT);
        }

        public Collector(PathElement root) {
            this(new ArrayList<>(), root.get());
        }

        private Collector(List<String> problems, String path) {
            this.problems = problems;
            this.path = path;
        }

        public void report(Problem problem) {
            problems.add(path + ": " + problem.description());
        }

        public boolean isEmpty() {
            return problems.isEmpty();
        }

        public String getReport() {
            return String.join("\n", problems);
        }

        /**
         * Minecraft's collector prints the problems grouped as a tree under their paths; this stub
         * returns the same flat list of "path: description" lines as getReport.
         */
        public String getTreeReport() {
            return getReport();
        }
    }

    /** A collector that logs what it collected when closed. */
    class ScopedCollector extends Collector implements AutoCloseable {
        private final Logger logger;

        public ScopedCollector(Logger logger) {
            this.logger = logger;
        }

        public ScopedCollector(PathElement root, Logger logger) {
            super(root);
            this.logger = logger;
        }

        @Override
        public void close() {
            if (!isEmpty()) logger.warn("[{}] Serialization errors:\n{}", getClass().getSimpleName(), getTreeReport());
        }
    }
}
