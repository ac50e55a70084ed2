/*
 * Builds frNum in-between frames that move each point of frame1 in equal straight-line steps
 * toward the point with the same id in the same-named unit of frame2. Each new frame holds clones
 * of frame1's units and points with only x and y shifted.
 */
package ru.prinoto.stickman.interpolator;

import java.util.ArrayList;
import java.util.List;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;

@Deprecated
public class LinearInterpolator implements IInterpolator {

	@Override
	public List<Frame> interpolate(Frame frame1, Frame frame2, int frNum) {
		List<Frame> frames = new ArrayList<Frame>();
		for (int i = 0; i < frNum; i++) {
			Frame iframe = new Frame(frame1.getScene(), -1);
			for (Unit unit1 : frame1.getUnits()) {
				Unit unit2 = frame2.findUnitByExactName(unit1.getName());
				
				Unit iunit = new Unit(iframe);
				iunit.setName(unit1.getName());
				
				List<UPoint> points = new ArrayList<UPoint>();
				for (UPoint point1 : unit1.getPoints()) {
					UPoint point2 = unit2.findPointById(point1.getId());
					//вычисляем вспомогательные x и y - а дельта
					//и умножаем на i+1
					float xdiff = point2.x - point1.x;
					float ydiff = point2.y - point1.y;
					// With frNum 4 and x going from 0 to 8 the step is 2, so the frames hold 2, 4,
					// 6 and 8: the last one lands on frame2 and frame1 itself is not repeated.
					// With frNum 0 the outer loop never runs, so an empty list comes back and no
					// division happens.
					float xquant = xdiff/frNum;
					float yquant = ydiff/frNum;
					UPoint ipoltd = null;
					try {
						ipoltd = point1.clone();
						ipoltd.x = point1.x + (i+1)*xquant;
						ipoltd.y = point1.y + (i+1)*yquant;
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					points.add(ipoltd);
				}
				iunit.setNewPoints(points);
				iframe.addUnit(iunit);
			}
			frames.add(iframe);
		}
		return frames;
	}

}
