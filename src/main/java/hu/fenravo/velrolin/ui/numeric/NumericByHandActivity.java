/*
 * Shows a numeric keypad that builds a digit string in a text view, while a subclass sets the
 * length limit, the formatting and the final action. onCreate gives every key the same click
 * listener and stores each button's resource id as its view tag. The listener passes that id to
 * processButton, which appends a digit, clears, deletes, or passes the current text to doAction.
 * Each change to the shown text goes through getFormattedNumber where needed and is then reported
 * with onTextChanged.
 */
package hu.fenravo.velrolin.ui.numeric;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import hu.velrolin.R;
import hu.fenravo.velrolin.ui.BaseActivity;
import hu.fenravo.velrolin.ui.util.Utils;

public abstract class NumericByHandActivity extends BaseActivity {

	protected TextView numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.numeric_byhand);

		setUpScreen();

		numbers = (TextView) findViewById(R.numeric_byhand.numbers);

		// Digit keys and C get their labels here, so the layout need not supply them; the find
		// button is set up separately and labelled below from getCustomActionLabel.
		setUpTextButton(R.numeric_byhand.button0, "0");
		setUpTextButton(R.numeric_byhand.button1, "1");
		setUpTextButton(R.numeric_byhand.button2, "2");
		setUpTextButton(R.numeric_byhand.button3, "3");
		setUpTextButton(R.numeric_byhand.button4, "4");
		setUpTextButton(R.numeric_byhand.button5, "5");
		setUpTextButton(R.numeric_byhand.button6, "6");
		setUpTextButton(R.numeric_byhand.button7, "7");
		setUpTextButton(R.numeric_byhand.button8, "8");
		setUpTextButton(R.numeric_byhand.button9, "9");
		setUpTextButton(R.numeric_byhand.buttonC, "C");

		setUpImageButton(R.numeric_byhand.buttonDel);
		setUpButton(R.numeric_byhand.find);

		((TextView) findViewById(R.id.titleText)).setText(getCustomTitle());
		((TextView) findViewById(R.numeric_byhand.find)).setText(getCustomActionLabel());
		((TextView) findViewById(R.numeric_byhand.info)).setText(getCustomInfoLabel());
	}

	private Button setUpButton(int resource) {
		Button button = (Button) findViewById(resource);
		// The tag is the resource id itself, which processButton switches on, so tags and id
		// constants must stay in step for dispatch to work.
		button.setTag(resource);
		button.setOnTouchListener(Utils.touchListener);
		button.setOnClickListener(onButtonClickListener);
		return button;
	}

	private void setUpImageButton(int resource) {
		ImageButton button = (ImageButton) findViewById(resource);
		button.setTag(resource);
		button.setOnTouchListener(Utils.touchListener);
		button.setOnClickListener(onButtonClickListener);
	}

	private void setUpTextButton(int resource, String text) {
		setUpButton(resource).setText(text);
	}

	private void processButton(int button) {
		switch (button) {
			case R.numeric_byhand.button0:
				addNumber(0);
				break;
			case R.numeric_byhand.button1:
				addNumber(1);
				break;
			case R.numeric_byhand.button2:
				addNumber(2);
				break;
			case R.numeric_byhand.button3:
				addNumber(3);
				break;
			case R.numeric_byhand.button4:
				addNumber(4);
				break;
			case R.numeric_byhand.button5:
				addNumber(5);
				break;
			case R.numeric_byhand.button6:
				addNumber(6);
				break;
			case R.numeric_byhand.button7:
				addNumber(7);
				break;
			case R.numeric_byhand.button8:
				addNumber(8);
				break;
			case R.numeric_byhand.button9:
				addNumber(9);
				break;
			case R.numeric_byhand.buttonC:
				clearNumbers();
				break;
			case R.numeric_byhand.buttonDel:
				deleteNumber();
				break;
			case R.numeric_byhand.find:
				doAction(numbers.getText().toString());
				break;
		}
	}

	private void addNumber(int number) {
		String text = numbers.getText().toString();
		// The length check runs before the digit is added: with getMaxLength 4, "123" becomes
		// "1234" and further digits are ignored. The count includes any characters that
		// getFormattedNumber inserted.
		if (text.length() < getMaxLength()) {
			boolean allowLeadingZeros = allowLeadingZeros();
			// When leading zeros are not allowed, a lone "0" is replaced rather than extended, so
			// pressing 5 turns "0" into "5" instead of "05".
			if ("0".equals(text) && !allowLeadingZeros) {
				text = "";
			}
			text = new StringBuilder(text).append(number).toString();
			text = getFormattedNumber(text);
			numbers.setText(text);
			onTextChanged(text);
		}
	}

	/**
	 * By default the text is returned unchanged; subclasses may insert separators, which
	 * deleteNumber skips over.
	 */
	protected String getFormattedNumber(String text) {
		return text;
	}

	private void clearNumbers() {
		numbers.setText("");
		onTextChanged("");
	}

	/**
	 * delete a number from the basic number
	 */
	private void deleteNumber() {
		String text = numbers.getText().toString();
		if (text.length() == 0) {
			return;
		}
		// Walks back from the end past non-digit characters to the last digit, then cuts at that
		// index, removing the digit and anything after it; "1 234" becomes "1 23" before
		// reformatting. Below index 0 the fallback '0' counts as a digit and ends the loop, so
		// text with no digits becomes "0", while a single "5" becomes the empty string.
		int end = text.length() - 1;
		char c = end > -1 ? text.charAt(end) : '0';
		while (!Character.isDigit(c)) {
			end--;
			c = end > -1 ? text.charAt(end) : '0';
		}
		String txt = end > -1 ? text.substring(0, end) : "0";
		txt = getFormattedNumber(txt);
		numbers.setText(txt);
		onTextChanged(txt);
	}

	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			processButton((Integer) v.getTag());
		}
	};

	protected abstract int getMaxLength();

	protected abstract boolean allowLeadingZeros();

	protected abstract void doAction(String text);

	protected abstract String getCustomInfoLabel();

	protected abstract String getCustomActionLabel();

	protected abstract void onTextChanged(String text);

	protected abstract String getCustomTitle();
}
