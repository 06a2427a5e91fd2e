/*
 * Plain holder for one answer option: its text, its kind (0 draws a radio button, any other value
 * a check box) and its state, where 1 marks it selected.
 */
package net.privirex.views;

public class ChoiceItem {
	private String optionText;
	/* 0: 单选 ,1: 多选*/
	private int optionType;
	private int optionState;
	

	public int getOptionState() {
		return optionState;
	}

	public String getOptionText() {
		return optionText;
	}

	public int getOptionType() {
		return optionType;
	}

	public void setOptionState(int optionState) {
		this.optionState = optionState;
	}

	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}
}
