/*
 * Shows one quiz question as a list: position 0 is a header with the HTML question stem and a
 * "QUESTION n/total" counter, and each later position shows one answer choice with its HTML text
 * and a label. Images embedded in either HTML text come from GetXMLTask and are swapped into a
 * placeholder drawable once the bitmap arrives. The chosen answer lives in the host
 * TakeTheQuizActivity's selectedAnswers map, keyed by question number. Tapping a choice stores its
 * href there, rebinds every row so only that row looks filled, and asks the activity to update its
 * Next button. Because the activity is cast to TakeTheQuizActivity throughout, the adapter must be
 * hosted by that activity.
 */
package solderel.topya.player.quiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import solderel.topya.Model.ChoiceData;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.QuestionData;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

public class QuizQuestionAdapter
        extends RecyclerView.Adapter<QuizQuestionAdapter.ViewHolder> {

    /**
     * View type returned for position 0, the question header; every other position uses TYPE_ITEM.
     */
    private final static int TYPE_Header = 0;
    private final static int TYPE_ITEM = 1;

    Context context;
    Activity activity;

    /**
     * Never null after construction, because a null argument is replaced by an empty QuestionData.
     * If its choices list is null, getItemCount's catch leaves the count at 0.
     */
    QuestionData questionModel;
    private RestApi api;

    // to track the question number we are in
    public Integer questionNumber = -1;

    private OnItemClickListener mItemClickListener;

    public String selectedItem = "";

    /**
     * The constructor itself calls buttonNextEnable, so the activity can set its Next button for
     * this question as soon as the page is built, before any tap.
     */
    public QuizQuestionAdapter(Activity _activity, Context context, QuestionData _questionModel, int _questionNumber) {
        this.context = context;
        activity = _activity;

        questionModel = _questionModel;
        if(questionModel==null)
            questionModel = new QuestionData();


        questionNumber = _questionNumber;
        ((TakeTheQuizActivity) activity).buttonNextEnable(questionNumber);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;


        // viewType comes from getItemViewType, so only the values 0 and 1 reach this point in
        // practice.
        if (viewType == TYPE_Header) {
            View v = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.take_quiz_adapter_header, parent, false);

            holder = new VHHeader(v);


        } else if (viewType == TYPE_ITEM) {

            View v = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.take_quiz_adapter_item, parent, false);

            holder = new VHItem(v);


        } else {
            throw new RuntimeException("there is no type that matches the type " +
                    viewType + " + make sure your using types correctly");


        }

        return holder;
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public void onBindViewHolder(final QuizQuestionAdapter.ViewHolder holder, int position) {

        if (holder instanceof VHItem) {
            // The header takes position 0, so choices are shifted down by one: position 1 shows
            // choices[0], and position 3 shows choices[2].
            final ChoiceData data = questionModel.choices.get(position - 1);

            // The label is shown one-based, so a label of "0" displays as "1". If the label is not
            // numeric, parseInt throws and the empty catch also skips setting the answer text.
            try {
                ((VHItem) holder).quizLabel.setText("" + (Integer.parseInt(data.label) + 1));
                ((VHItem) holder).quizAnswer.setText(Html.fromHtml(data.value, new Html.ImageGetter() {
                    // Html.fromHtml calls this once for each img tag and needs a drawable returned
                    // at once. So it returns a placeholder here, and the download fills it in
                    // later.
                    public Drawable getDrawable(String source) {
                        String profileName = " ";
                        try {
                            // profileName is the last path segment of the image URL, so
                            // "a/b/pic.png" gives "pic.png". It is handed to GetXMLTask with the
                            // values 100 and true.
                            String[] imgNames = source.split("/");
                            profileName = imgNames[(imgNames.length - 1)];
                        } catch (Exception e) {
                            Log.e("Exception ", e.toString());
                        }

                        // Level 0 holds user_icon at three times its intrinsic size with alpha 0.
                        // This way the text reserves room for the image but draws nothing until
                        // the image loads.
                        final LevelListDrawable d = new LevelListDrawable();
                        Drawable empty = QuizQuestionAdapter.this.activity.getResources().getDrawable(R.drawable.user_icon);
                        d.addLevel(0, 0, empty);
                        d.setBounds(0, 0, empty.getIntrinsicWidth() * 3, empty.getIntrinsicHeight() * 3);
                        d.setLevel(0);
                        d.setAlpha(0);

                        GetXMLTask task = new GetXMLTask(QuizQuestionAdapter.this.activity, new ImageDoneDownloadingListener() {
                            public void onImageDownloaded(final int id, final boolean isItFromAsyncLoader, final Bitmap bitmap, final String imgLoadURL) {

                                // The local d declared below shadows the outer placeholder, which
                                // is why mDrawable is used instead. On success the bitmap becomes
                                // level 1, the bounds take the bitmap's size, alpha goes back to
                                // 255, and the TextView is invalidated so it redraws with the
                                // image.
                                if (bitmap != null) {
                                    LevelListDrawable mDrawable = d;
                                    BitmapDrawable d = new BitmapDrawable(bitmap);
                                    mDrawable.addLevel(1, 1, d);
                                    mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                    mDrawable.setLevel(1);
                                    mDrawable.setAlpha(255);
                                    ((VHItem) holder).quizAnswer.invalidate();
                                } else {
                                    Log.d("BITT", "null");
                                }


                            }
                        }, profileName, 100, true);
                        try {
                            task.execute(source);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return d;
                    }
                }, null));
            } catch (Exception e) {

            }


            // Rows are recycled, so the background must be set on every bind. The row whose href
            // matches the stored answer (compared ignoring case) gets the filled gray shape, and
            // every other row, or a failed lookup, gets the bordered one.
            try {
                if (((TakeTheQuizActivity) activity).selectedAnswers.containsKey(questionNumber)) {
                    String selectedAnswer = ((TakeTheQuizActivity) activity).selectedAnswers.get(questionNumber);
                    if (selectedAnswer.equalsIgnoreCase(data.href)) {
                        ((VHItem) holder).unswerMainLayout.setBackgroundResource(R.drawable.rounded_btn_gray);
                    } else {
                        ((VHItem) holder).unswerMainLayout.setBackgroundResource(R.drawable.rounded_btn_gray_border);
                    }
                } else {
                    ((VHItem) holder).unswerMainLayout.setBackgroundResource(R.drawable.rounded_btn_gray_border);
                }

            } catch (Exception e) {
                ((VHItem) holder).unswerMainLayout.setBackgroundResource(R.drawable.rounded_btn_gray_border);
            }


            ((VHItem) holder).unswerMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // notifyDataSetChanged rebinds all rows, which removes the fill from the
                    // previously chosen row and puts it on this one.
                    try {
                        ((TakeTheQuizActivity) activity).selectedAnswers.put(questionNumber, data.href);
                        notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                    ((TakeTheQuizActivity) activity).buttonNextEnable(questionNumber);


                }
            });


        } else if (holder instanceof VHHeader) {
            // The stem uses the same placeholder-then-download image handling as the choices. If
            // building the text throws, the header text is cleared.
            try {
                ((VHHeader) holder).quizQuestion.setText(Html.fromHtml(questionModel.stem, new Html.ImageGetter() {
                    public Drawable getDrawable(String source) {
                        String profileName = " ";
                        try {
                            String[] imgNames = source.split("/");
                            profileName = imgNames[(imgNames.length - 1)];
                        } catch (Exception e) {
                            Log.e("Exception ", e.toString());
                        }

                        final LevelListDrawable d = new LevelListDrawable();
                        Drawable empty = QuizQuestionAdapter.this.activity.getResources().getDrawable(R.drawable.user_icon);
                        d.addLevel(0, 0, empty);
                        d.setBounds(0, 0, empty.getIntrinsicWidth() * 3, empty.getIntrinsicHeight() * 3);
                        d.setLevel(0);
                        d.setAlpha(0);

                        GetXMLTask task = new GetXMLTask(QuizQuestionAdapter.this.activity, new ImageDoneDownloadingListener() {
                            public void onImageDownloaded(final int id, final boolean isItFromAsyncLoader, final Bitmap bitmap, final String imgLoadURL) {

                                if (bitmap != null) {
                                    LevelListDrawable mDrawable = d;
                                    BitmapDrawable d = new BitmapDrawable(bitmap);
                                    mDrawable.addLevel(1, 1, d);
                                    mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                    mDrawable.setLevel(1);
                                    mDrawable.setAlpha(255);
                                    ((VHHeader) holder).quizQuestion.invalidate();
                                } else {
                                    Log.d("BITT", "null");
                                }


                            }
                        }, profileName, 100, true);
                        try {
                            task.execute(source);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return d;
                    }
                }, null));
            } catch (Exception e) {
                ((VHHeader) holder).quizQuestion.setText("");
            }

            // questionNumber is zero-based, so question 0 out of 10 shows "QUESTION 1/10". If the
            // cast or the lookup fails, only "QUESTION" is shown.
            try {
                ((VHHeader) holder).quizQuestionNumber.setText("QUESTION " + (questionNumber + 1) + "/" + ((TakeTheQuizActivity) context).questionsSize);
            } catch (Exception e) {
                ((VHHeader) holder).quizQuestionNumber.setText("QUESTION");
            }

        }
    }

    @Override
    public int getItemCount() {
        // One row is added for the header, so 4 choices give 5 rows. If choices cannot be read,
        // the count stays 0 and even the header is not shown.
        int itemCount = 0;
        try {
            itemCount = questionModel.choices.size() + 1;
        } catch (Exception e) {

        }


        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so choice positions need the minus-one offset used in
        // onBindViewHolder.
        return isPositionHeader(position) ? TYPE_Header : TYPE_ITEM;
    }


    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Header holder; it binds the question text and the counter text.
     */
    class VHHeader extends ViewHolder {
        TextView quizQuestion, quizQuestionNumber;

        public VHHeader(View itemView) {
            super(itemView);
            this.quizQuestion = (TextView) itemView.findViewById(R.id.quizQuestion);
            this.quizQuestionNumber = (TextView) itemView.findViewById(R.id.quizQuestionNumber);

        }
    }

    /**
     * Choice holder. unswerMainLayout carries the row's answer-selection click listener, set in
     * onBindViewHolder.
     */
    class VHItem extends ViewHolder {
        TextView quizLabel, quizAnswer;
        LinearLayout unswerMainLayout;


        public VHItem(View itemView) {
            super(itemView);
            this.quizLabel = (TextView) itemView.findViewById(R.id.quizLabel);
            this.quizAnswer = (TextView) itemView.findViewById(R.id.quizAnswer);
            this.unswerMainLayout = (LinearLayout) itemView.findViewById(R.id.unswerMainLayout);
            itemView.setOnClickListener(this);
        }
    }

    /**
     * Base holder. It forwards taps on the whole row to mItemClickListener with the adapter
     * position, and that position includes the header, so a choice index is the position minus 1.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Work starts only when RestApi.checkInternet invokes its Runnable. That Runnable runs a
     * BackgroundWorker whose backgroundTask result is handed to onComplete.
     */
    public void getQuestions(final String href, final ViewHolder holder) {
        api = new RestApi(activity
        );

        final LevelListDrawable mDrawable = null;
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(activity, "Image...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // onComplete treats the worker's result as an InputStream to decode.
                            // Exceptions here are printed in place and are not routed to onError.
                            Bitmap bmp = BitmapFactory.decodeStream((InputStream) result);
                            BitmapDrawable d = new BitmapDrawable(bmp);
                            mDrawable.addLevel(1, 1, d);
                            mDrawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                            mDrawable.setLevel(1);
                            CharSequence t = ((VHItem) holder).quizLabel.getText();
                            ((VHItem) holder).quizLabel.setText(t);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return href;
                    }
                });
            }
        });
    }

}
