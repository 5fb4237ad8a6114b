/*
 * Pins one body through a correction that update and solve build together. update turns the offset
 * into the anchor vector and its unit direction and re-applies the whole accumulated impulse. Each
 * solve call then adds a new correction from those values and the body's velocity, and applies
 * only the change. update has to run before solve for the anchor and direction to be current.
 */
package unnamed;

import java.util.Vector;

/**
 * Single-body constraint that accumulates a correction clamped to ±limit. Locked mode works on the
 * body's angular velocity; otherwise it works on its velocity.
 */
public final class PinJoint implements Constraint {
    private Body body;// 錨點所屬的剛體
    private int offsetX;// 錨點座標相對於剛體質心的位置
    private int offsetY;
    private boolean locked;
    private boolean rigid;// 錨點是否與剛體一起旋轉
    private boolean fixedPoint;
    private int limit;// 累計修正量的上下限
    private static Vec2 tempVecA = new Vec2();
    private static Vec2 tempVecB = new Vec2();
    private static Vec2 tempVecC = new Vec2();
    private Vec2 correction = new Vec2();
    private Vec2 anchor = new Vec2();
    private Vec2 direction = new Vec2();// 當 fixedPoint = false 時，用來表示“錨點方向”的
    private Vec2 accumulated = new Vec2();// 累計修正向量
    private Resolver extra = null;

    /**
     * The new body is looked up by the old one's index in remap; with null, both joints act on the
     * same body. The accumulated impulse is not copied.
     */
    private PinJoint(final PinJoint other, final Body[] remap) {
        if (remap != null) {
            this.body = remap[other.body.index];
        }
        else {
            this.body = other.body;
        }
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.locked = other.locked;
        this.rigid = other.rigid;
        this.fixedPoint = other.fixedPoint;
        this.limit = other.limit;
        if (other.extra != null) {
            this.extra = other.extra.copy();
        }
    }

    //複製約束，並把剛體引用對應到給定的剛體陣列
    public final Constraint remap(final Body[] body) {
        return new PinJoint(this, body);
    }

    private PinJoint() {
    }

    /**
     * Reads a body index into world, offsetX, offsetY and limit, then a flag byte: bit 0 locked,
     * bit 1 rigid, bit 2 fixedPoint. Versions above 1792 have one further item, which is skipped.
     */
    public static PinJoint read(final DataReader in, final Vector world, final Resolver extra) {
        final PinJoint pin = new PinJoint();
        //這個關節綁在哪個剛體上
        pin.body = (Body)world.elementAt(in.readByte());
        pin.offsetX = in.readShort();
        pin.offsetY = in.readShort();
        pin.limit = in.readShort();
        //旗標：1，2，4
        final int flags = in.readByte();
        pin.locked = ((flags & 0x1) > 0);
        pin.rigid = ((flags & 0x2) > 0);
        pin.fixedPoint = ((flags & 0x4) > 0);
        if (in.getVersion() > 1792) {
            in.skip();
            if (extra != null) {
                pin.extra = extra.createResolver();
            }
        }
        return pin;
    }
    //更新釘定點（Pin）約束的狀態
    public final void update(final long dt) {
        if (this.locked) {
            // Locked mode re-applies only accumulated.x, as angular impulse, and skips the anchor
            // work.
            this.body.applyAngularImpulse(this.accumulated.x);
            return;
        }
        PinJoint.tempVecA.set(this.offsetX, this.offsetY);
        //旋轉錨點的相對位置
        if (this.rigid) {
            this.body.getRotationMatrix().rotate(PinJoint.tempVecA.x, PinJoint.tempVecA.y, this.anchor);
        }
        else {//如果不綁定旋轉，就直接使用原座標
            this.anchor.x = PinJoint.tempVecA.x;
            this.anchor.y = PinJoint.tempVecA.y;
        }
        //當使用錨點方向時，
        if (!this.fixedPoint) {
            this.direction.x = this.anchor.x;// 紀錄錨點所在方向
            this.direction.y = this.anchor.y;
            this.direction.normalize();
        }
        //套用累積的約束修正向量
        this.body.applyImpulse(this.accumulated);
    }

    public final boolean solve(final long dt) {
        if (this.locked) {
            // In locked mode, offsetX is the target angular velocity. The error is scaled by
            // stiffness and shifted down 24 bits, so an error of 8192 with stiffness 4096 gives 2.
            final int delta = (int)((this.body.angularVelocity - this.offsetX) * this.body.shape.stiffness >> 24);
            PinJoint.tempVecC.x = this.accumulated.x;
            // With limit 100, total 90 and delta 30, the total becomes 100 and only 10 is applied.
            this.accumulated.x = Math.max(Math.min(this.accumulated.x + delta, this.limit), -this.limit);
            final int change = this.accumulated.x - PinJoint.tempVecC.x;//變化量
            this.body.applyAngularImpulse(change);
            return Math.abs(change) < 16;
        }
        this.correction.x = this.anchor.x;
        this.correction.y = this.anchor.y;
        if (this.fixedPoint) {
            // In the 12-bit scale -4096 stands for -1, so the whole velocity comes off the anchor
            // vector.
            this.correction.addScaled(this.body.velocity, -4096L);
        }
        else {//錨點方向
            // Removes the velocity's component along the unit anchor direction. Both factors are
            // 12-bit, so >>12 keeps the scale.
            final long projection = ((long)this.direction.x * this.body.velocity.x + (long)this.direction.y * this.body.velocity.y) >> 12;
            this.correction.addScaled(this.direction, -projection);
        }
        this.correction.scale(this.body.shape.invMass);
        PinJoint.tempVecC.set(this.accumulated);//暫存修正前的累積
        this.accumulated.x += this.correction.x;
        this.accumulated.y += this.correction.y;
        this.accumulated.clampMax(this.limit);
        this.accumulated.clampMin(-this.limit);
        // The new total minus the old, so the impulses applied across passes add up to
        // accumulated.
        PinJoint.tempVecB.subtract(this.accumulated, PinJoint.tempVecC);
        this.body.applyImpulse(PinJoint.tempVecB);
        return PinJoint.tempVecB.lengthSq() < 16;
    }

    public final boolean usesBody(final Body body) {
        // Asks the given body whether it contains the pinned one, rather than comparing
        // references.
        return body.contains(this.body);
    }


}
