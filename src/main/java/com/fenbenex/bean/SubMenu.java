/*
 * Plain holder for the geometry of three numbered regions, each stored as a float x and y position
 * with an int width and height, plus the size of an enclosing parent. It does no layout math
 * itself: callers set and read the numbers, and every value is zero until set.
 */
package com.fenbenex.bean;

public class SubMenu {
	/**
	 * Positions are floats while sizes are ints, so fractional coordinates are kept but widths and
	 * heights are whole numbers.
	 */
	private float x_1;
	private float y_1;
	private int width_1;
	private int height_1;
	
	private float x_2;
	private float y_2;
	private int width_2;
	private int height_2;
	
	private float x_3;
	private float y_3;
	private int width_3;
	private int height_3;
	
	/**
	 * Parent size is stored next to the three regions. No method here combines them, so any
	 * scaling against it, such as a region 100 wide in a parent 400 wide covering a quarter, is
	 * done by callers.
	 */
	private int parent_width;
	private int parent_height;
	
	/**
	 * Explicit no-argument constructor. The super() call only runs Object's constructor, which
	 * leaves every field at zero.
	 */
	public SubMenu() {
		super();
	}


	public float getX_1() {
		return x_1;
	}

	public void setX_1(float x_1) {
		this.x_1 = x_1;
	}

	public float getY_1() {
		return y_1;
	}

	public void setY_1(float y_1) {
		this.y_1 = y_1;
	}

	public int getWidth_1() {
		return width_1;
	}

	public void setWidth_1(int width_1) {
		this.width_1 = width_1;
	}

	public int getHeight_1() {
		return height_1;
	}

	public void setHeight_1(int height_1) {
		this.height_1 = height_1;
	}

	public float getX_2() {
		return x_2;
	}

	public void setX_2(float x_2) {
		this.x_2 = x_2;
	}

	public float getY_2() {
		return y_2;
	}

	public void setY_2(float y_2) {
		this.y_2 = y_2;
	}

	public int getWidth_2() {
		return width_2;
	}

	public void setWidth_2(int width_2) {
		this.width_2 = width_2;
	}

	public int getHeight_2() {
		return height_2;
	}

	public void setHeight_2(int height_2) {
		this.height_2 = height_2;
	}

	public float getX_3() {
		return x_3;
	}

	public void setX_3(float x_3) {
		this.x_3 = x_3;
	}

	public float getY_3() {
		return y_3;
	}

	public void setY_3(float y_3) {
		this.y_3 = y_3;
	}

	public int getWidth_3() {
		return width_3;
	}

	public void setWidth_3(int width_3) {
		this.width_3 = width_3;
	}

	public int getHeight_3() {
		return height_3;
	}

	public void setHeight_3(int height_3) {
		this.height_3 = height_3;
	}

	public int getParent_width() {
		return parent_width;
	}

	public void setParent_width(int parent_width) {
		this.parent_width = parent_width;
	}

	public int getParent_height() {
		return parent_height;
	}

	public void setParent_height(int parent_height) {
		this.parent_height = parent_height;
	}

}
