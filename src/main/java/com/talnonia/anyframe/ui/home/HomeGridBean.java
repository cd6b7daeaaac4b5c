/*
 * Holds one grid entry as plain strings: content text, a label name with its renturn_value, an
 * agency, a course photo file name and five numbered photo file names, each read and written
 * through its own getter and setter.
 */
package com.talnonia.anyframe.ui.home;

public class HomeGridBean {
	/**
	 * Every field starts as null, and the setters store values as given without checks.
	 */
	private String content, first_photographs_file_name,
			five_photographs_file_name, third_photographs_file_name,
			course_photographs_file_name, lable_name,renturn_value,
			agency,four_photographs_file_name,second_photographs_file_name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFirst_photographs_file_name() {
		return first_photographs_file_name;
	}

	public void setFirst_photographs_file_name(String first_photographs_file_name) {
		this.first_photographs_file_name = first_photographs_file_name;
	}

	public String getFive_photographs_file_name() {
		return five_photographs_file_name;
	}

	public void setFive_photographs_file_name(String five_photographs_file_name) {
		this.five_photographs_file_name = five_photographs_file_name;
	}

	public String getThird_photographs_file_name() {
		return third_photographs_file_name;
	}

	public void setThird_photographs_file_name(
			String third_photographs_file_name) {
		this.third_photographs_file_name = third_photographs_file_name;
	}

	public String getCourse_photographs_file_name() {
		return course_photographs_file_name;
	}

	public void setCourse_photographs_file_name(
			String course_photographs_file_name) {
		this.course_photographs_file_name = course_photographs_file_name;
	}

	public String getLable_name() {
		return lable_name;
	}

	public void setLable_name(String lable_name) {
		this.lable_name = lable_name;
	}

	/**
	 * The spelling matches the "renturn_value" key that HomeFragment reads from the category
	 * response.
	 */
	public String getRenturn_value() {
		return renturn_value;
	}

	public void setRenturn_value(String renturn_value) {
		this.renturn_value = renturn_value;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getFour_photographs_file_name() {
		return four_photographs_file_name;
	}

	public void setFour_photographs_file_name(String four_photographs_file_name) {
		this.four_photographs_file_name = four_photographs_file_name;
	}

	public String getSecond_photographs_file_name() {
		return second_photographs_file_name;
	}

	public void setSecond_photographs_file_name(String second_photographs_file_name) {
		this.second_photographs_file_name = second_photographs_file_name;
	}
}
