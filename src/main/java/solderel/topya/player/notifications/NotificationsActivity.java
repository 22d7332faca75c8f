package solderel.topya.player.notifications;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Response;

import solderel.topya.Model.Notification;
import solderel.topya.Model.NotificationModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

/**
 * The user's unread notifications, page by page. Tapping one runs its default action, a button
 * runs the action it names; either way the notification is then marked read and leaves the list.
 * It returns RESULT_OK, so the callers waiting for it reload the user.
 */
public class NotificationsActivity extends FragmentActivity implements LoadMoreItemsInTheList {

    private RestApi api;
    private final ArrayList<Notification> items = new ArrayList<>();
    private String nextHref;
    private boolean thereIsRequestInBackgraund = false;
    private NotificationsAdapter mAdapter;
    private TextView mNoNotificationsText;
    private TextView numberOfNotifications;
    private ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_recycler_view_whit_toolbar);
        setResult(RESULT_OK);
        api = new RestApi(this);

        View toolbar = findViewById(R.id.toolbar_actionbar);
        ((TextView) toolbar.findViewById(R.id.mainTitle)).setText(getString(R.string.lbl_notifications).toUpperCase());
        numberOfNotifications = (TextView) toolbar.findViewById(R.id.txtNumberOfNotifications);
        toolbar.findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showCount();

        mNoNotificationsText = (TextView) findViewById(R.id.txtNoSkills);
        mNoNotificationsText.setText(R.string.lbl_no_notifications);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NotificationsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(null);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        load(null);
    }

    private void showCount() {
        User userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    /** Loads the first page when href is null, else the page at href, which is added to the list. */
    private void load(final String href) {
        thereIsRequestInBackgraund = true;
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(NotificationsActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        if (href == null) {
                            return api.getUnreadNotifications().execute().body();
                        }
                        Response<Object> res = api.getNextHref(href).execute();
                        return new Gson().fromJson(new Gson().toJson(res.body()), NotificationModel.class);
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        thereIsRequestInBackgraund = false;
                        progressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(NotificationsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object result) {
                        thereIsRequestInBackgraund = false;
                        progressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        NotificationModel model = (NotificationModel) result;
                        if (href == null) {
                            items.clear();
                        }
                        if (model != null && model.items != null) {
                            items.addAll(model.items);
                        }
                        nextHref = model != null && model.page != null ? model.page.nextHref : null;
                        mNoNotificationsText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void loadMore(String loadedUntil) {
        if (!thereIsRequestInBackgraund && nextHref != null && !nextHref.isEmpty()) {
            load(nextHref);
        }
    }

    /** Runs the action (null: none), then marks the notification read and takes it off the list. */
    private void act(final Notification notification, final Notification.ActionObject action) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(NotificationsActivity.this, "Sending..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        if (action != null && action.href != null) {
                            String method = action.requestMethod == null ? "POST" : action.requestMethod.toUpperCase();
                            int code;
                            if (method.equals("PUT")) {
                                code = api.putMethod(action.href).execute().code();
                            } else if (method.equals("DELETE")) {
                                code = api.deleteMethod(action.href).execute().code();
                            } else if (method.equals("GET")) {
                                code = api.getNextHref(action.href).execute().code();
                            } else {
                                code = api.postRequestMethod(action.href).execute().code();
                            }
                            if (code >= 300) {
                                return code;
                            }
                        }
                        return api.readNotification(notification.href).execute().code();
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NotificationsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object result) {
                        if ((Integer) result >= 300) {
                            Toast.makeText(NotificationsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        items.remove(notification);
                        User user = PreferencesManager.getInstance(NotificationsActivity.this).getUser();
                        if (user != null && user.unreadNotifications != null && user.unreadNotifications.count > 0) {
                            user.unreadNotifications.count--;
                            PreferencesManager.getInstance(NotificationsActivity.this).addUser(user);
                        }
                        showCount();
                        mNoNotificationsText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title;
            final TextView message;
            final TextView date;
            final LinearLayout actions;

            ViewHolder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.notificationImage);
                title = (TextView) v.findViewById(R.id.notificationTitle);
                message = (TextView) v.findViewById(R.id.notificationMessage);
                date = (TextView) v.findViewById(R.id.notificationDate);
                actions = (LinearLayout) v.findViewById(R.id.notificationActions);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Notification notification = items.get(position);
            holder.title.setText(notification.title);
            holder.message.setText(notification.message);
            holder.date.setText(notification.dateCreated);
            holder.image.setImageBitmap(null);
            if (notification.imageURL != null) {
                new GetXMLTask(position, NotificationsActivity.this, new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int pos, boolean isItDownloaded, Bitmap bitmap, String imageName) {
                        if (holder.getAdapterPosition() == pos) {
                            holder.image.setImageBitmap(bitmap);
                        }
                    }
                }, notification.getImageUrlName()).execute(notification.imageURL);
            }
            Notification.ActionObject defaultAction = null;
            holder.actions.removeAllViews();
            if (notification.actions != null) {
                for (final Notification.ActionObject action : notification.actions) {
                    if (action.isDefault) {
                        defaultAction = action;
                    }
                    Button button = new Button(NotificationsActivity.this);
                    button.setText(action.name);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act(notification, action);
                        }
                    });
                    holder.actions.addView(button);
                }
            }
            final Notification.ActionObject tapAction = defaultAction;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act(notification, tapAction);
                }
            });
            if (position == items.size() - 1) {
                loadMore("last Item " + position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
