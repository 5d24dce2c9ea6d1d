/*
 * Asks the server whether the user still needs labels. If they do, it builds a dialog with one
 * title and one row of answer chips for each question. The submit button is enabled only once
 * every row has a selection. A tap collects the answers into JSON and posts it, and only a
 * successful post closes the dialog and reports STATUS_SUBMITTED with that JSON. A skipped or
 * failed check reports STATUS_SKIPPED with null.
 */
package com.norvarel.game.words.main.user_label;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.ui.toast.ToastUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.base.LottoStateCallback;
import com.norvarel.game.words.main.user_label.adapter.LabelAdapter;
import com.norvarel.game.words.main.user_label.model.LabelQuestion;
import com.norvarel.game.words.main.user_label.model.UserLabelModel;
import com.norvarel.game.words.main.user_label.view.EqualLinerLayout;
import com.norvarel.game.words.request.ApiCallback;
import com.norvarel.game.words.request.ApiResponse;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.UserLabelApi;
import com.norvarel.game.words.util.ActivityUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The label questionnaire for a user without labels: one row of answer chips per question; the
 * chosen labels are posted and the callback gets STATUS_SUBMITTED. A user with labels, or a failed
 * check, goes straight to the callback.
 */
public class UserLabelController {

  /**
   * Result codes passed to the callback's onResult.
   */
  public static final int STATUS_SKIPPED = 0;
  public static final int STATUS_SUBMITTED = 1;

  private final Activity activity;
  private final LottoStateCallback<String> callback;
  private Dialog dialog;

  public UserLabelController(Activity activity, LottoStateCallback<String> callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public void start() {
    UserLabelApi.fetch(activity, new ApiCallback<ApiResponse<UserLabelModel>>() {
      @Override
      public void onSuccess(ApiResponse<UserLabelModel> response) {
        UserLabelModel model = response.data;
        // The questionnaire shows only when the user has no labels, there is at least one
        // question, and the activity is not finishing; anything else counts as skipped.
        if (model != null && !model.hasLabels && model.questions != null && !model.questions.isEmpty()
            && !activity.isFinishing()) {
          show(model.questions);
        } else {
          callback.onResult(STATUS_SKIPPED, null);
        }
      }

      @Override
      public void onFailure(GameApiException e) {
        callback.onResult(STATUS_SKIPPED, null);
      }
    });
  }

  private void show(final List<LabelQuestion> questions) {
    dialog = new Dialog(activity);
    dialog.setContentView(R.layout.dialog_user_label);
    // Cannot be cancelled, so the user leaves the dialog only through a successful submit.
    dialog.setCancelable(false);
    LinearLayout container = dialog.findViewById(R.id.label_questions);
    final TextView submit = dialog.findViewById(R.id.label_submit);
    final List<LabelAdapter> adapters = new ArrayList<>();
    for (LabelQuestion question : questions) {
      TextView title = new TextView(activity);
      title.setText(question.title);
      container.addView(title);
      EqualLinerLayout row = new EqualLinerLayout(activity, null);
      // The callback reads adapters lazily. It runs on a selection, after the loop has filled the
      // list, so every row is checked.
      LabelAdapter adapter = new LabelAdapter(question.answers, new Runnable() {
        @Override
        public void run() {
          submit.setEnabled(allAnswered(adapters));
        }
      });
      row.setAdapter(adapter);
      adapters.add(adapter);
      container.addView(row);
    }
    // Disabled until allAnswered is true, which ensures that getSelectedItem is not null for any
    // row in the click handler.
    submit.setEnabled(false);
    submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Map<String, String> labels = new LinkedHashMap<>();
        for (int i = 0; i < questions.size(); i++) {
          // Adapters line up with questions by index; the LinkedHashMap keeps question order, and
          // a repeated key keeps the last answer.
          labels.put(questions.get(i).key, adapters.get(i).getSelectedItem().value);
        }
        submit(JSONUtils.toJSON(labels));
      }
    });
    dialog.show();
  }

  private static boolean allAnswered(List<LabelAdapter> adapters) {
    for (LabelAdapter adapter : adapters) {
      if (adapter.getSelectedItem() == null) {
        return false;
      }
    }
    return true;
  }

  private void submit(final String labels) {
    UserLabelApi.submit(activity, labels, new ApiCallback<ApiResponse<Object>>() {
      @Override
      public void onSuccess(ApiResponse<Object> response) {
        // The dialog closes and the callback fires only after the server accepts the labels.
        ActivityUtils.dismissSafely(dialog);
        callback.onResult(STATUS_SUBMITTED, labels);
      }

      @Override
      public void onFailure(GameApiException e) {
        // On failure the dialog stays open with its answers, so the user can tap submit again.
        ToastUtil.show(e.message);
      }
    });
  }
}
