/*
 * Keeps an ordered list of drawing commands and replays them onto a pair of bitmaps, from the
 * bottom of the list up. mCommandIndex is a replay cursor shared by all draw paths: a draw runs
 * commands from the cursor onward and leaves the cursor where it stopped, so commands already
 * drawn are not drawn again until the cursor is set back to zero. redraw() also erases both
 * bitmaps so the next draw rebuilds the picture. When the current tool's command is in the list,
 * draw() splits the stack around it into a lower and an upper layer.
 */
package ru.prinoto.stickman.editor2.commands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import ru.prinoto.stickman.editor2.tools.ToolsManager;

public class CommandManagerImplementation implements CommandManager, Observer {
  public static CommandManagerImplementation sInstance;
  
  
  private Paint mDebugPaint = new Paint();
  private UndoRedoManager mUndoRedoManager = new UndoRedoManager();
  private Canvas mWorkingBitmapCanvas = new Canvas();

  public Bitmap mPrimaryBitmap, mSecondaryBitmap;
  
  public LinkedList<BaseCommand> mCommandList = new LinkedList<BaseCommand>();
  /**
   * Number of commands replay may reach; getNextCommand stops here, and the value can differ from
   * the list size until preToolChange sets it to the size.
   */
  private int mCommandCounter = 0;

  /**
   * Replay cursor holding the index of the next command to draw; zero means the next draw starts
   * from the bottom of the list.
   */
  public int mCommandIndex = 0;
  

  
  public CommandManagerImplementation() {
    mDebugPaint.setColor(Color.RED);
    mDebugPaint.setTextSize(18);
  }
  
  @Override
  public boolean hasCommands() {
    // After resetAndClear the list holds one ClearCommand with a counter of 1, so true means at
    // least one more command was committed.
    return mCommandCounter > 1;
  }

  @Override
  public synchronized boolean hasNextCommand() {
    return mCommandIndex < mCommandCounter;
  }

  public void setBitmapsPair(Bitmap primary, Bitmap secondary) {
    if (mPrimaryBitmap != null) 
      mPrimaryBitmap.recycle();
    
    if (mSecondaryBitmap != null)
      mSecondaryBitmap.recycle();
    
    mPrimaryBitmap = primary;
    mSecondaryBitmap = secondary;
    
    mCommandList.clear();
    mCommandIndex = 0;
    mCommandCounter = 0;
  }
  
  @Override
  public synchronized void resetAndClear() {
    if (mPrimaryBitmap != null && !mPrimaryBitmap.isRecycled()) {
      mPrimaryBitmap.recycle();
      mPrimaryBitmap = null;
    }
    
    for (int i = 0; i < mCommandList.size(); ++i) 
      mCommandList.get(i).freeResources();
    
    mCommandList.clear();
    mCommandList.add(new ClearCommand());
    
    // Both are set to 1 so the ClearCommand counts as already replayed; mPrimaryBitmap is now
    // null, so a new pair must be set before drawing.
    mCommandCounter = 1;
    mCommandIndex = 1;
  }
  
  @Override
  public synchronized BaseCommand getNextCommand() {
    return mCommandList.isEmpty() || !hasNextCommand() ? null : mCommandList.get(mCommandIndex++);
  }

  public synchronized BaseCommand getCommand(int index) {
    return index >= mCommandList.size() ? null : mCommandList.get(index);
  }
  
  @Override
  public void update(Observable observable, Object data) {
  }
  
  @Override
  public synchronized boolean commitCommand(BaseCommand command) {
    ++mCommandCounter;
    // Resetting the cursor makes the next draw replay every command over the current bitmap
    // content.
    mCommandIndex = 0;

    return mCommandList.add(command);
  }

  @Override
  public int getNumberOfCommands() {
    return mCommandCounter;
  }

  public void drawCommandsOnly(Canvas targetCanvas) {
    if (!mCommandList.isEmpty()) {
      mWorkingBitmapCanvas.setBitmap(mPrimaryBitmap);
      BaseCommand command;
      while((command = getNextCommand()) != null) {
        if (command.mVisible) {
          command.run(mWorkingBitmapCanvas, mPrimaryBitmap);
         
        }
      }
      targetCanvas.drawBitmap(mPrimaryBitmap, 0, 0, null);
    } else {
      targetCanvas.drawBitmap(mPrimaryBitmap, 0, 0, null);
    }
  }
  
  public Bitmap screenshot() {
    // The copy only supplies size and config. Once erased, it receives the primary bitmap after
    // any pending commands are replayed, which also moves the shared cursor.
    final Bitmap bm = mPrimaryBitmap.copy(mPrimaryBitmap.getConfig(), true);
    bm.eraseColor(Color.argb(0, 0, 0, 0));
    final Canvas c = new Canvas(bm);
    drawCommandsOnly(c);
    return bm;
  }
  
  private int findCommandIndexById(int id) {
    for (BaseCommand comm : mCommandList) {
      if (comm.id == id) {
        return mCommandList.indexOf(comm);
      }
    }
    return -1;
  }
  
  public void draw(Canvas targetCanvas) {
    if (mCommandList.isEmpty()) {
      targetCanvas.drawBitmap(mPrimaryBitmap, 0, 0, null);
      return;
    }
    
    int tlInd = -1;
    // Position of the active tool's command in the list, or -1 if the tool has no command or that
    // command is not listed.
    if (ToolsManager.getCurrentTool().mCommand != null)
      tlInd = findCommandIndexById(
          ToolsManager.getCurrentTool().mCommand.id);
    
    if (tlInd == -1) {
      drawCommandsOnly(targetCanvas);
      return; 
    }

    //draw primary bitmap (commands below the tool's command)
    mWorkingBitmapCanvas.setBitmap(mPrimaryBitmap);
      
    BaseCommand command;
    // Commands below the tool's command go onto the primary bitmap, each labelled in red with its
    // list index at its center. With [A, B, T, C] and T at 2, a cursor of 0 replays A and B here.
    while(mCommandIndex < tlInd) {
      command = getCommand(mCommandIndex);
      ++mCommandIndex;
      if (command != null && command.mVisible) {
        command.run(mWorkingBitmapCanvas, mPrimaryBitmap);
        mDebugPaint.setColor(Color.RED);
        PointF center = command.center();
        if (center != null) {
          mWorkingBitmapCanvas.drawText("" +mCommandList.indexOf(command),
              center.x, center.y, mDebugPaint);
        }
      }
    }
    
    // Layers are composited as primary bitmap, tool shape, secondary bitmap and then tool
    // controls, so the edited shape shows at its own depth.
    targetCanvas.drawBitmap(mPrimaryBitmap, 0, 0, null);
    
    //draw tool shape
    ToolsManager.getCurrentTool().mDrawControls = false;
    ToolsManager.getCurrentTool().mDrawShape = true;
    ToolsManager.getCurrentTool().draw(targetCanvas);
    
    //draw tool top bitmap
    mCommandIndex++;
    // The increment just above skips the tool's own command, which the tool draws live; C in the
    // example is then replayed onto the secondary bitmap.
    mWorkingBitmapCanvas.setBitmap(mSecondaryBitmap);
      
    while((command = getNextCommand()) != null) {
      if (command.mVisible) {
        command.run(mWorkingBitmapCanvas, mSecondaryBitmap);
        mDebugPaint.setColor(Color.GREEN);
        PointF center = command.center();
        if (center != null) {
          mWorkingBitmapCanvas.drawText("" +mCommandList.indexOf(command),
              center.x, center.y, mDebugPaint);
        }
      }
    }
    
    targetCanvas.drawBitmap(mSecondaryBitmap, 0, 0, null);
    ToolsManager.getCurrentTool().mDrawShape = false;
    ToolsManager.getCurrentTool().mDrawControls = true;
    ToolsManager.getCurrentTool().draw(targetCanvas);
  }
  

  public BaseCommand findCommandInPoint(PointF point, BaseCommand exclude) {
    // topmost command containing the point, other than exclude
    LinkedList<BaseCommand> candidates = new LinkedList<BaseCommand>();
    // Walks from the end because later commands are drawn on top, so the first hit collected is
    // the topmost one.
    Iterator<BaseCommand> it = mCommandList.descendingIterator();
    if (it.hasNext()) {
      int ind = 0;
      while(it.hasNext()) {
        BaseCommand comm = it.next();
        if (comm.containsExact(point)) {
          if (comm != exclude) {
            candidates.add(comm);
          }
        }
        ind++;
      }
      
      BaseCommand command = candidates.size() != 0 ? candidates.getFirst() : null;
      return command;
    } else {
      return null;
    }
  }
  
  public void startCommandEditing(BaseCommand comm) {
    mCommandIndex = 0;
    resetBitmaps();
  }
  
  private void resetBitmaps() {
    mPrimaryBitmap.eraseColor(Color.argb(0, 0, 0, 0));
    mSecondaryBitmap.eraseColor(Color.argb(0, 0, 0, 0));
  }

  public void preToolChange() {
    if (ToolsManager.getCurrentTool().getType() == ToolsManager.TOOL.BEZIER) {
      ((BezierCommand)ToolsManager.getCurrentTool().mCommand).mInitialDrawingMode = false;
    } 
    deleteTrivialCommands();
    mCommandCounter = mCommandList.size();
    redraw();
  }
  
  public void deleteTrivialCommands() {
    Iterator<BaseCommand> it = mCommandList.iterator();
    while(it.hasNext()) {
      if (it.next().isTrivial()) {
        it.remove();
        mCommandIndex = 0;
        mCommandCounter--;
      }
    }
  }

  public void redraw() {
    resetBitmaps();
    mCommandIndex = 0;
  }

  public void deleteCommand(BaseCommand command) {
    mCommandList.remove(command);
    mCommandCounter--;
    mCommandIndex = 0;
  }
  
  public boolean canGoUp(BaseCommand command) {
    int currIndex = mCommandList.indexOf(command);
    return currIndex == mCommandList.size()-1 ? false : true;
  }
  
  public boolean canGoDown(BaseCommand command) {
    int currIndex = mCommandList.indexOf(command);
    return currIndex == 0 ? false : true;
  }
  
  /**
   * Expects canGoDown to be true, since at index 0 the insert position would be -1; redraw is
   * needed because the depth order changed.
   */
  public boolean goDown(BaseCommand command) {
    int currIndex = mCommandList.indexOf(command);
    int bottomIndex = currIndex - 1;
    mCommandList.remove(currIndex);
    mCommandList.add(bottomIndex, command);
    redraw();
    return true;
  }
  
  public boolean goUp(BaseCommand command) {
    int currIndex = mCommandList.indexOf(command);
    // For example, in [A, B, C], goUp(A) removes A to leave [B, C] and reinserts it at 1, giving
    // [B, A, C].
    int upperIndex = currIndex + 1;
    mCommandList.remove(currIndex);
    mCommandList.add(upperIndex, command);
    redraw();
    return true;
  }

  public void copyCurrent() {
    // The current tool's command must be a BezierCommand. The clone gets its own id, is shifted by
    // 30 along both axes and is committed on top of the list.
    BezierCommand src = (BezierCommand)ToolsManager.getCurrentTool().mCommand;
    BezierCommand clone = src.copy();
    clone.genNewId();
    clone.mCurve.shiftBy(30.0f, 30.0f);
    commitCommand(clone);
    redraw();
  }

  public RectF calculateJoinedBB() {
    // Starting at the extreme values lets the first non-trivial box set all four edges; if there
    // is none, left stays at Float.MAX_VALUE and null is returned.
    float top = Float.MAX_VALUE, right = -Float.MAX_VALUE;
    float left = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
    for (BaseCommand bc : mCommandList) {
      if (!bc.isTrivial()) {
        BezierCommand bezC = (BezierCommand)bc;
        
        RectF bb = bezC.mCurve.getBb().update();
        if (bb.top < top)  top = bb.top;
        if (bb.bottom > bottom)  bottom = bb.bottom;
        if (bb.left < left)  left = bb.left;
        if (bb.right > right)  right = bb.right;
      }
    }
    
    //crop margins
    if (left < mPrimaryBitmap.getWidth() && top < mPrimaryBitmap.getHeight()) {
      // Clips the union to the bitmap: boxes (10,20,50,60) and (-5,30,300,40) on a 200x100 bitmap
      // join to (-5,20,300,60) and clip to (0,20,200,60).
      if (right > (float)mPrimaryBitmap.getWidth()) right = mPrimaryBitmap.getWidth();
      if (bottom > (float)mPrimaryBitmap.getHeight()) bottom = mPrimaryBitmap.getHeight();
      if (left < 0) left = 0; if (top < 0) top = 0;
      return new RectF(left, top, right, bottom);
    } else {
      return null;
    }
  }
  
  
  private float mScale = 1.0f;
  
  public void setScaleFactor(float scale) {
    mScale = scale;
  }
  
  public float getScaleFactor() {
    return mScale;
  }

  public void clear() {
    mCommandList.clear();
    mCommandIndex = 0;
    mCommandCounter = 0;
  }
}
