// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.food;

/** What eating an item gives: hunger points, saturation, and whether it can be eaten when full. */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public Builder alwaysEdible() {
            this.canAlwaysEat = true;
            return this;
        }

        /** Saturation is nutrition times the modifier times two. */
        public FoodProperties build() {
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2f, canAlwaysEat);
        }
    }
}
