/*
 * Shows the bone pictures from the picture repository as a vertical list of thumbnails. Unless in
 * bitmaps-only mode, the list starts with a header row holding an add button. A tap attaches the
 * picture to a new edge grown from the point selected in an EditView. A long press opens the
 * FingerPaint activity, first rendering an onion image when some edge uses that picture. The
 * adapter is created in onCreate, the header button in onViewCreated and the tap listener in init,
 * and every background subscription goes into one CompositeDisposable that onDestroy clears.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.GeneralMatrixUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.data.BonePictureRepositoryImpl;
import ru.prinoto.stickman.editor2.data.OnionRepositoryImpl;
import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint;
import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.editor2.skeleton.model.EditEdge;
import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

public class BonesGalleryFragment extends Fragment {
    private static final String TAG = "BonesGalleryFragment";

    /**
     * Request code used for every FingerPaint launch from this fragment, so its results come back
     * under one code.
     */
    static final int REQUEST_BONE = 83;

    /**
     * When true the list has no header row and adapter positions map straight to bones; set
     * through setBitmapsOnlyMode.
     */
    private boolean mEditBitmapsOnly = false;

    private Button mAddBone;
    private RecyclerView mList;


    private OnBoneListener mOnBoneListener;

    private EditView mEditView;
    private BonesAdapter mAdapter;

    /**
     * Set when the user attaches or edits a picture; nothing in this class clears it.
     */
    boolean mTweaked = false;

    private IBonePictureRepository mBonesRepo;
    private IOnionRepository mOnionRepo;

    private CompositeDisposable mCompDisposable = new CompositeDisposable();


    /**
     * Reloads the list from the repository; requires onCreate to have run, since the adapter is
     * created there.
     */
    public void update() {
        mAdapter.update();
    }

    /**
     * Marks the row for boneId and redraws all rows; same precondition as update.
     */
    void highlight(long boneId) {
        mAdapter.highlight(boneId);
    }

    public BonesGalleryFragment() {
        // Repositories are built from a static context because the fragment is not attached to any
        // context while it is being constructed.
        mBonesRepo = new BonePictureRepositoryImpl(StaticContextHolder.mCtx);
        mOnionRepo = new OnionRepositoryImpl(StaticContextHolder.mCtx);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new BonesAdapter();
    }

    @Override
    public void onDestroy() {
        mCompDisposable.clear();
        super.onDestroy();
    }

    void setBitmapsOnlyMode() {
        mEditBitmapsOnly = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The whole view is built in code: a full-size frame holding a full-size RecyclerView.
        FrameLayout layout = new FrameLayout(requireActivity());
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mList = new RecyclerView(requireActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(llm);
        mList.setAdapter(mAdapter);

        layout.addView(mList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }


    /**
     * Binds the fragment to the editor view and loads the list; attach and edit do nothing until
     * this has run.
     */
    public void init(EditView unit) {
        mEditView = unit;

        mOnBoneListener = new OnBoneListener() {
            @Override
            public void onBoneSelected(long bonePictureId) {
                EditPoint ep = mEditView.getSelectedPoint();
                if (ep == null) {
                    Toast.makeText(getActivity(), getString(R.string.select_point),
                            Toast.LENGTH_LONG).show();
                    // Without a selected point, the vacant points blink: shown at 0 ms, hidden at
                    // 200, shown at 400 and hidden at 600, so they end hidden.
                    Runnable r = () -> mEditView.toggleVacantPoints(true);
                    Runnable h = () -> mEditView.toggleVacantPoints(false);
                    Handler handle = new Handler();
                    handle.postDelayed(r, 0);
                    handle.postDelayed(h, 200);
                    handle.postDelayed(r, 400);
                    handle.postDelayed(h, 600);
                } else {
                    mTweaked = true;
                    // Grows a new point with an edge from the selected one, then gives that edge
                    // the default length 200 and the chosen picture.
                    EditPoint point = mEditView.unit().addPointWithEdge(ep);
                    EditEdge edge = mEditView.unit().getUpperEdgeOf(point);
                    edge.setLength(200);
                    edge.setBonePictureId(bonePictureId);
                    mEditView.redraw();
                }
            }

            @Override
            public void onBonedEdit(long bonePictureId) {
                mTweaked = true;
                requestAutosave();

                // The edge_id extra carries the picture id, not an edge id.
                Intent intent=new Intent(getActivity(), FingerPaint.class);
                intent.setAction("edit_picture");
                intent.putExtra("edge_id", bonePictureId);
                // If an edge in the scene uses this picture, an onion image around it is rendered
                // off the main thread first. On success its id and the edge length are added, and
                // on failure the editor still opens without them.
                Optional<EditEdge> edgeOpt = findEdgeUsing(bonePictureId);
                if (edgeOpt.isPresent()) {
                    EditEdge e = edgeOpt.get();
                    Disposable d = doSaveOnion(e)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(onionId -> {
                                        intent.putExtra("edge_length", e.getLength());
                                        intent.putExtra("onion_id", onionId);
                                        requireActivity().startActivityForResult(intent, REQUEST_BONE);
                                    },
                                    (err) -> {
                                        defaultErrorHandler(err);
                                        requireActivity().startActivityForResult(intent, REQUEST_BONE);
                                    });
                    mCompDisposable.add(d);
                } else {
                    // No edge uses the picture, so the editor opens without an onion or a length.
                    requireActivity().startActivityForResult(intent, REQUEST_BONE);
                }
            }
        };

        mAdapter.update();
    }

    /**
     * Asks the editor screen to autosave the item before the picture editor opens.
     */
    private void requestAutosave() {
        EventBus.getDefault().post(new AutosaveRequestedEvent());
    }

    /**
     * Opens FingerPaint to draw a new picture, after asking for an autosave.
     */
    private void requestNewBone() {
        requestAutosave();
        Intent intent=new Intent(getActivity(), FingerPaint.class);
        intent.setAction("new_picture");
        requireActivity().startActivityForResult(intent, REQUEST_BONE);
    }

    /**
     * Opens FingerPaint in crop mode with a default edge length of 200. picture_uri is added only
     * for a non-null uri, and all the values travel inside the pic_archive bundle.
     */
    void requestCropBone(@Nullable Uri uri) {
        requestAutosave();
        Intent intent = new Intent(getActivity(), FingerPaint.class);
        intent.setAction("new_picture_crop");
        Bundle arg = new Bundle();
        arg.putFloat("edge_length", 200);
        if (uri != null) {
            arg.putString("picture_uri", uri.toString());
        }
        intent.putExtra("pic_archive", arg);

        requireActivity().startActivityForResult(intent, REQUEST_BONE);
    }

    static final int ACTION_ATTACH = 0;
    static final int ACTION_EDIT = 1;
    static final int ACTION_COPY = 2;

    /**
     * Both attach and edit are no-ops until init has installed the listener.
     */
    protected void attach(long bonePictureId) {
        if (mOnBoneListener != null) {
            mOnBoneListener.onBoneSelected(bonePictureId);
        }
    }

    protected void edit(long bonePictureId) {
        if (mOnBoneListener != null) {
            mOnBoneListener.onBonedEdit(bonePictureId);
        }
    }


    protected void copy(long bonePictureId) {
        // Copies the picture in the scene on an IO thread and reloads the list on the main thread
        // once the new id arrives.
        Disposable d = UnitDrawingScene.getInstance().copy(bonePictureId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((newId) -> update(), this::defaultErrorHandler);
        mCompDisposable.add(d);
    }

    /**
     * Shows a generic error toast and logs the cause; every subscription in this fragment uses it.
     */
    private void defaultErrorHandler(Throwable throwable) {
        UIUtils.niceToast(R.string.error, UIUtils.TOAST_KIND.ERROR);
        Log.e(TAG, "oops", throwable);
    }

    private Single<Long> doSaveOnion(@Nonnull EditEdge edge) {
        // The onion bitmap is half the screen in each dimension. For a 1080x1920 screen it is
        // 540x960, and the edge start lands at its centre, 270,480.
        int w = ScrProps.screenWidth / 2;
        int h = ScrProps.screenHeight / 2;

        return Single.fromCallable(() -> {
            Bitmap bm =
                    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);

            // Moves the edge start to the origin, rotates by the negative edge angle, then shifts
            // the origin to the bitmap centre, so the edge is drawn starting from the centre.
            Matrix m = GeneralMatrixUtils.auxMatrix();
            m.setTranslate(-edge.mStart.x,-edge.mStart.y);
            m.postRotate(- edge.getAngle());
            m.postTranslate(w / 2f, h / 2f);
            canvas.setMatrix(m);

            // Draws the unit through the editor view with the edited picture's id; the callable
            // runs on the scheduler its caller subscribes on, which is IO here.
            mEditView.drawUnit(canvas, edge.getBonePictureId());

            // Stores the centre, where the edge start was drawn, with the bitmap; the id that
            // saveOnion returns becomes onion_id.
            Onion o = new Onion(bm, w/2f, h/2f);
            return mOnionRepo.saveOnion(o);
        });
    }

    private Optional<EditEdge> findEdgeUsing(long bonePictureId) {
        // Takes the first edge of the current scene whose picture id matches; the result is absent
        // when none does.
        Optional<EditEdge> edgeOpt = FluentIterable.from(UnitDrawingScene.getInstance().unit().mEdges)
                .firstMatch(e -> e.getBonePictureId() == bonePictureId);
        return edgeOpt;
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        // The add button is inflated without a parent. The adapter later uses its root view as the
        // header row, so this must run before any header row is created.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View t = inflater.inflate(R.layout.new_bone_btn, null);
        mAddBone = t.findViewById(R.id.single_btn);
        mAddBone.setOnClickListener(b -> {
            requestNewBone();
        });

        // A long press opens crop mode with no source picture.
        mAddBone.setOnLongClickListener(sb -> {
            requestCropBone(null);
            return true;
        });
        // Setting the adapter again makes the list recreate its rows now that mAddBone exists for
        // the header.
        mList.setAdapter(mAdapter);
    }

    public interface OnBoneListener {
        void onBoneSelected(long bonePictureId);
        void onBonedEdit(long bonePictureId);
    }

    /**
     * One thumbnail row, made of an image, a highlight overlay and a more button, all bound to one
     * picture id by setBone.
     */
    public class BonesElement extends RelativeLayout {

        private BonesGalleryFragment mFrag;
        private long mBonePictureId;

        private ImageView mThumb;
        private View mHl;
        private ImageButton mMore;

        public BonesElement(final BonesGalleryFragment frag){
            super(frag.getActivity());
            mFrag = frag;
            LayoutInflater.from(mFrag.getActivity()).inflate(R.layout.bones_gallery_elem, this);

            mThumb = findViewById(R.id.item_view);
            mHl = findViewById(R.id.elem_highlight);
            mMore = findViewById(R.id.bone_more);
        }

        /**
         * lastModifiedTs becomes the Glide signature, so a new timestamp makes the thumbnail load
         * again instead of coming from the cache.
         */
        public void setBone(long bonePicId, long lastModifiedTs) {
            mBonePictureId = bonePicId;
            Glide.with(getContext())
                    .load("bonethumb:" + bonePicId)
                    .apply(new RequestOptions().signature(new TimestampSignature(lastModifiedTs)))
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(mThumb);

            // A tap attaches the picture to the selected point; a long press autosaves and opens
            // the editor.
            mThumb.setOnClickListener((v) -> mFrag.attach(bonePicId));
            mThumb.setOnLongClickListener( (sb) -> {
                requestAutosave();
                mFrag.edit(bonePicId);
                return true;
            });

            mMore.setOnClickListener((v) -> {
                showMoreContextMenu(mMore);
            });

            // The highlight overlay is visible only when this row's id equals the adapter's
            // highlight id.
            mHl.setVisibility(mBonePictureId == mFrag.mAdapter.mBonIdToHighlight ? VISIBLE : INVISIBLE);
        }

        private void showMoreContextMenu(View v) {
            // The picture id is set as the view's tag before the activity's context menu opens for
            // that view.
            v.setTag(mBonePictureId);
            mFrag.requireActivity().registerForContextMenu(v);
            mFrag.requireActivity().openContextMenu(v);
        }
    }

    /**
     * Adapter over picture ids. Unless in bitmaps-only mode, position 0 is the header and position
     * p shows bone p-1, so 3 bones give 4 rows and position 2 shows the second bone.
     */
    private class BonesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        /**
         * Picture id whose row shows the highlight overlay; it is -1 until highlight is called.
         */
        public long mBonIdToHighlight = -1;

        private LinkedList<Long> mBones;
        /**
         * One repository-wide thumbnail timestamp for all rows, written on an IO thread and read
         * on the main thread during binding.
         */
        private AtomicLong mLastFrameModified = new AtomicLong(0);

        BonesAdapter() {
            mBones = new LinkedList<>();
        }


        /**
         * Reads the timestamp and the id list on an IO thread, then replaces the list and redraws
         * every row on the main thread.
         */
        void update() {
            Disposable d = Single.fromCallable(() -> {
                mLastFrameModified.set(mBonesRepo.thumbLastUpdated());
                return mBonesRepo.getAvailableBonePictures();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bonePics -> {
                        mBones.clear();
                        mBones.addAll(bonePics);
                        BonesAdapter.this.notifyDataSetChanged();
                    }, err -> defaultErrorHandler(err));
            mCompDisposable.add(d);
        }

        @Nonnull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == TYPE_ITEM) {
                BonesElement bonesElem = new BonesElement(BonesGalleryFragment.this);
                ViewHolder vh = new ViewHolder(bonesElem);
                vh.mBoneElement = bonesElem;
                viewHolder = vh;
            } else if (viewType == TYPE_HEADER) {
                // The header is the add button's root view, 80 scaled units high.
                int h = ScrProps.scale(80);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                View t = mAddBone.getRootView();
                t.setLayoutParams(lp);
                viewHolder = new HeaderHolder(t);
            } else {
                // Only the two known view types are allowed.
                throw new RuntimeException();
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header rows are not ViewHolder instances, so they skip binding.
            if (holder instanceof ViewHolder) {
                BonesElement t = ((ViewHolder) holder).mBoneElement;
                t.setBone(getItem(position), mLastFrameModified.get());
            }
        }

        @Override
        public int getItemCount() {
            return mBones.size() + (mEditBitmapsOnly ? 0 : 1);
        }

        private boolean isPositionHeader(int position){
            return !mEditBitmapsOnly && position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private long getItem(int position) {
            return mBones.get(mEditBitmapsOnly ? position : position - 1);
        }

        /**
         * Returns the index in the bone list, not the adapter position, or -1 when the id is
         * absent; with a header, the row sits one position further down.
         */
        public int highlight(long boneId) {
            mAdapter.mBonIdToHighlight = boneId;
            mAdapter.notifyDataSetChanged();
            return mBones.indexOf(boneId);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            BonesElement mBoneElement;


            ViewHolder(View itemView) {
                super(itemView);
            }
        }

        class HeaderHolder extends RecyclerView.ViewHolder{

            public HeaderHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
