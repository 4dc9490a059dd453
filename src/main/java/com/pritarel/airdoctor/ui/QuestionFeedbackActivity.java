/*
 * Collects free-text feedback and submits it when the header's submit button is tapped. Text that
 * is empty after trimming only shows a prompt; otherwise it goes to
 * ServerWork.getQuestionFeedback. On success a toast is shown and the screen closes; on error a
 * toast is shown and the screen stays open so the user can retry.
 */
package com.pritarel.airdoctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pritarel.airdoctor.R;
import com.pritarel.airdoctor.base.BaseActivity;
import com.pritarel.airdoctor.customview.CustomProgress;
import com.pritarel.airdoctor.db.ServerWork;
import com.pritarel.airdoctor.utils.Util;

import org.xutils.common.Callback;

/**
 * 问题反馈
 */
public class QuestionFeedbackActivity extends BaseActivity {

	private EditText content_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_feedback);
		initView();
		setHeadView(R.drawable.common_return_button, "", getString(R.string.setting_feedback), 0, getString(R.string.question_feedback_submit), null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming first means text made only of whitespace counts as empty and is never
				// sent.
				final String content = content_et.getText().toString().trim();
				if (Util.isNullOrEmpty(content)) {
					showToast(getString(R.string.question_feedback_content));
				} else {
					ServerWork.getInstance(QuestionFeedbackActivity.this).getQuestionFeedback(content, new Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(Callback.CancelledException cex) {

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							showToast(QuestionFeedbackActivity.this.getResources().getString(R.string.request_failure));
						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onSuccess(String result) {
							showToast(QuestionFeedbackActivity.this.getResources().getString(R.string.question_feedback_submit_success));
							// The screen closes only on success; onCancelled and onFinished do
							// nothing, so a cancelled request leaves the screen as it was.
							finish();
						}
					});
				}
			}
		});
	}

	private void initView() {
		this.content_et = (EditText) findViewById(R.id.question_feedback_et);
	}

	@Override
	protected void onDestroy() {
		// CustomProgress.dialog is a static field shared with other screens, so it is dismissed
		// and cleared here to avoid holding a dialog tied to this activity.
		if (CustomProgress.dialog != null) {
			CustomProgress.dismissDialog();
			CustomProgress.dialog = null;
		}
		super.onDestroy();
		System.gc();
	}

}
