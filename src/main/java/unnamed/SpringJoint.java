/*
 * Joins two bodies at an anchor on each. When ropeLike is set, it also holds their relative angle
 * near its value at load time. update builds and inverts a 2x2 matrix from both bodies' inverse
 * masses and inertias, and turns the anchors' current separation into a bias. solve then takes the
 * relative velocity at the anchors, adds that bias, and applies equal and opposite impulses from
 * the matrix solution, returning true once the impulse is small.
 */
package unnamed;

import java.util.Vector;

public final class SpringJoint implements Constraint {
    private Body bodyA;// 連接的兩個剛體
    private Body bodyB;
    private Vec2 anchorA;
    private Vec2 anchorB;
    private boolean ropeLike;
    private int restAngle;// 兩剛體的初始角度差
    private Solver matrix;// 給約束修正時用到，計算衝量的矩陣
    private Vec2 dirA;
    private Vec2 dirB;
    private Vec2 axis;
    private int angleBias;
    private long invInertiaSum;
    private Vec2 lastImpulse;// 在 solve() 中記錄最後一次的修正量
    private static Vec2 tempA = new Vec2();
    private static Vec2 tempB = new Vec2();
    private Resolver extra;

    /**
     * Anchors are copied into new vectors. The matrix, directions, angleBias and invInertiaSum are
     * recomputed by update before solve uses them.
     */
    private SpringJoint(final SpringJoint other, final Body[] remap) {
        this.matrix = new Solver();
        this.dirA = new Vec2();
        this.dirB = new Vec2();
        this.axis = new Vec2();
        this.angleBias = 0;
        this.lastImpulse = new Vec2();
        this.extra = null;
        if (remap == null)
        {
            this.bodyA = other.bodyA;
            this.bodyB = other.bodyB;
        }
        else
        {
            this.bodyA = remap[other.bodyA.index];
            this.bodyB = remap[other.bodyB.index];
        }
        this.anchorA = new Vec2(other.anchorA);
        this.anchorB = new Vec2(other.anchorB);
        this.ropeLike = other.ropeLike;
        this.restAngle = other.restAngle;
        if (other.extra != null) {
            this.extra = other.extra.copy();
        }
    }

    public final Constraint remap(final Body[] body) {
        return new SpringJoint(this, body);
    }

    private SpringJoint() {
        this.matrix = new Solver();
        this.dirA = new Vec2();
        this.dirB = new Vec2();
        this.axis = new Vec2();
        this.angleBias = 0;
        this.lastImpulse = new Vec2();
        this.extra = null;
    }

    /**
     * Reads body A's index into world and anchor A, then body B's index and anchor B, then a byte
     * that sets ropeLike when positive. The version rule matches PinJoint.read.
     */
    public static SpringJoint read(final DataReader in, final Vector world, final Resolver extra) {
        final SpringJoint spring = new SpringJoint();
        spring.bodyA = (Body)world.elementAt(in.readByte());
        spring.anchorA = in.readVec();
        spring.bodyB = (Body)world.elementAt(in.readByte());
        spring.anchorB = in.readVec();
        spring.ropeLike = (in.readByte() > 0);
        spring.restAngle = AngleMath.normalizeAngle(spring.bodyA.angle - spring.bodyB.angle);
        if (in.getVersion() > 1792) {
            in.skip();
            if (extra != null) {
                spring.extra = extra.createResolver();
            }
        }
        return spring;
    }

    public final void update(final long dt) {
        final int invMassA = this.bodyA.getInvMass();
        final int invMassB = this.bodyB.getInvMass();
        final long invInertiaA = this.bodyA.getInvInertia();
        final long invInertiaB = this.bodyB.getInvInertia();
        // Addition binds before the shift, so 1024 + 512 gives 1536 >> 9 = 3.
        final int invMassSum = invMassA + invMassB >> 9;
        // dirA is anchor A turned a quarter turn as (-y, x) and then by body A's rotation. dirB
        // turns anchor B the other way, (y, -x), so the two angular terms enter the relative
        // velocity with opposite signs.
        this.bodyA.getRotationMatrix().rotate(-this.anchorA.y, this.anchorA.x, this.dirA);
        this.bodyB.getRotationMatrix().rotate(this.anchorB.y, -this.anchorB.x, this.dirB);
        // Products of 12-bit values are shifted back by 12, and the inverse-inertia products by a
        // further 21. The matrix is symmetric, so k10 just copies k01.
        this.matrix.k00 = invMassSum + (int)((((long)dirA.x * dirA.x >> 12) * invInertiaA + ((long)dirB.x * dirB.x >> 12) * invInertiaB >> 21));
        this.matrix.k01 = (int)((((long)dirA.x * dirA.y >> 12) * invInertiaA + ((long)dirB.x * dirB.y >> 12) * invInertiaB >> 21));
        this.matrix.k10 = this.matrix.k01;
        this.matrix.k11 = invMassSum + (int)((((long)dirA.y * dirA.y >> 12) * invInertiaA + ((long)dirB.y * dirB.y >> 12) * invInertiaB >> 21));
        this.matrix.invert();
        this.bodyA.transform(this.anchorA, SpringJoint.tempA);
        this.bodyB.transform(this.anchorB, SpringJoint.tempB);
        // The world-space gap between the anchors, scaled by dt and by 1024. solve adds it, so
        // drift in position is corrected as well as velocity.
        this.axis.subtract(SpringJoint.tempA, SpringJoint.tempB);
        this.axis.scale(dt);
        this.axis.scale(1024L);
        if (this.ropeLike) {
            this.invInertiaSum = invInertiaA + invInertiaB;
            // The wrapped difference between the rest angle and the current relative angle, times
            // dt (shifted by 12), then times 3072/4096. A difference of 4096 with dt 4096 gives
            // 3072.
            this.angleBias = (int)((AngleMath.angleDifference(this.restAngle, AngleMath.normalizeAngle(this.bodyA.angle - this.bodyB.angle)) * dt >> 12) * 3072L >> 12);
        }
    }

    public final boolean solve(final long dt) {
        // A zero invInertiaSum skips the angular correction and avoids dividing by zero.
        if (this.ropeLike && this.invInertiaSum != 0L) {
            // Relative angular velocity minus angleBias, shifted up 12 bits and divided by the
            // summed inverse inertias, is applied to the two bodies with opposite signs.
            final int correction = (int)((((long)(this.bodyA.angularVelocity - this.bodyB.angularVelocity) - this.angleBias) << 12) / this.invInertiaSum);
            this.bodyA.applyAngularImpulse(correction);
            this.bodyB.applyAngularImpulse(-correction);
        }
        final Vec2 target = SpringJoint.tempB;
        // Relative velocity of the anchors, with each angular term taken as dir times angular
        // velocity shifted down 24 bits. It is then biased by axis and negated, so the solution is
        // the impulse that cancels it.
        target.set((int)(this.bodyA.velocity.x - ((long)this.dirA.x * this.bodyA.angularVelocity >> 24) - this.bodyB.velocity.x - ((long)this.dirB.x * this.bodyB.angularVelocity >> 24)), (int)(this.bodyA.velocity.y - ((long)this.dirA.y * this.bodyA.angularVelocity >> 24) - this.bodyB.velocity.y - ((long)this.dirB.y * this.bodyB.angularVelocity >> 24)));
        target.add(this.axis);
        target.scale(-1);
        this.matrix.solve(target, SpringJoint.tempA);
        // bodyA gets +tempA and bodyB gets -tempA. Each body's angular velocity gets the impulse
        // projected on its own direction.
        this.bodyA.applyImpulse(tempA);
        this.bodyA.applyAngularImpulse((int)(((long)tempA.x * this.dirA.x >> 12) + ((long)tempA.y * this.dirA.y >> 12)));
        this.bodyB.applyAngularImpulse((int)(((long)tempA.x * this.dirB.x >> 12) + ((long)tempA.y * this.dirB.y >> 12)));
        tempA.scale(-1);
        this.bodyB.applyImpulse(tempA);
        // Negated back, so lastImpulse and the return test use body A's impulse.
        tempA.scale(-1);
        this.lastImpulse.x = tempA.x;
        this.lastImpulse.y = tempA.y;
        return tempA.lengthSq() < 16;
    }

    public final boolean usesBody(final Body body) {
        return this.bodyA == body || this.bodyB == body;
    }


}
