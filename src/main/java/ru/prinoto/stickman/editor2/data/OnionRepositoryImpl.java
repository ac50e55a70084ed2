/*
 * Stores an onion bitmap with its x/y padding in the bones database, using OnionMapper to turn the
 * bitmap into PNG bytes and back. saveOnion first calls clean(), which runs the DAO's eraseOnion,
 * then inserts the mapped DTO and returns the DAO's insert result. loadOnion looks up a row by
 * scene id.
 */
package ru.prinoto.stickman.editor2.data;

import android.content.Context;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.data.db.BonesDatabase;
import ru.prinoto.stickman.editor2.data.db.OnionDTO;
import ru.prinoto.stickman.editor2.skeleton.IOnionRepository;
import ru.prinoto.stickman.editor2.skeleton.Onion;

public class OnionRepositoryImpl implements IOnionRepository {

    private BonesDatabase mBonesDatabase;
    private OnionMapper mOnionMapper;

    public OnionRepositoryImpl(Context ctx) {
        mOnionMapper = new OnionMapper();
        mBonesDatabase = BonesDatabase.build(ctx);
    }

    @Override
    public long saveOnion(@Nonnull Onion onion) {
        // Erasing and inserting are two separate DAO calls made on the caller's thread.
        clean();
        OnionDTO dto = mOnionMapper.reverseMap(onion);
        return mBonesDatabase.onionDao().insert(dto);
    }

    @Override
    public Onion loadOnion(long scene_id) {
        OnionDTO dto = mBonesDatabase.onionDao().loadOnion(scene_id);
        // The DAO gives null when no row matches scene_id, and this method then returns null
        // instead of mapping.
        if (dto == null) {
            return null;
        }
        return mOnionMapper.map(dto);
    }

    @Override
    public void clean() {
        mBonesDatabase.onionDao().eraseOnion();
    }

    /**
     * Reuses BonePictureRepositoryImpl's PNG helpers, so onion bitmaps are stored in the same
     * format as frame bitmaps.
     */
    static class OnionMapper implements ISimpleMapper<OnionDTO, Onion> {

        @Override
        public Onion map(@Nonnull OnionDTO dto) {
            return new Onion(BonePictureRepositoryImpl.toBitmap(dto.bm), dto.xpad, dto.ypad);
        }

        @Override
        public OnionDTO reverseMap(@Nonnull Onion src) {
            OnionDTO dto = new OnionDTO();
            dto.bm = BonePictureRepositoryImpl.toBytes(src.bm);
            dto.xpad = src.xpad;
            dto.ypad = src.ypad;
            return dto;
        }
    }

}
