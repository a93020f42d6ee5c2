// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

/** Text that can be walked piece by piece, with or without styles. */
public interface FormattedText {
    /**
     * The stop marker here holds Boolean.TRUE as an Optional<Object>, where Minecraft's holds
     * Unit.INSTANCE as an Optional<Unit>, so code that reads its value or relies on its type acts
     * differently.
     */
    Optional<Object> STOP_ITERATION = Optional.of(Boolean.TRUE);

    FormattedText EMPTY = new FormattedText() {
        public <T> Optional<T> visit(ContentConsumer<T> consumer) {
            return Optional.empty();
        }

        public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
            return Optional.empty();
        }
    };

    <T> Optional<T> visit(ContentConsumer<T> consumer);

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(text -> {
            sb.append(text);
            return Optional.empty();
        });
        return sb.toString();
    }

    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                return consumer.accept(text);
            }

            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
                return consumer.accept(style.applyTo(parent), text);
            }
        };
    }

    static FormattedText composite(FormattedText... parts) {
        return composite(List.of(parts));
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                for (FormattedText part : parts) {
                    Optional<T> r = part.visit(consumer);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }

            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                for (FormattedText part : parts) {
                    Optional<T> r = part.visit(consumer, style);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }
        };
    }

    /** Gets each plain piece; a present result stops the walk. */
    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }

    /** Gets each piece with its style; a present result stops the walk. */
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
