// Stand-in for Minecraft 1.21.1's FoodData: a player's hunger and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        // Clamped to 0-20 here; vanilla stores the value as given.
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    /** Adds nutrition (capped at 20); saturation never exceeds the food level. */
    public void eat(int nutrition, float saturation) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturationLevel = Math.min(saturationLevel + saturation, foodLevel);
    }

    public void eat(FoodProperties food) {
        eat(food.nutrition(), food.saturation());
    }
}
