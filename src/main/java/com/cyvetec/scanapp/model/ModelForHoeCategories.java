/*
 * Holds five values with no logic of its own. Title, image, type and color each have a getter and
 * a setter, while id can only be set and is never read back through this class.
 */
package com.cyvetec.scanapp.model;

/**
 * @desc
 * One tile of the home grid
 * */
public class ModelForHoeCategories {
    private int id;
    private String title;
    private int image;
    private String type;
    private int color;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
