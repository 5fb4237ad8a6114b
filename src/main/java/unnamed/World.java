/*
 * Holds the bodies in insertion order, the shape list, the constraints and the current step's
 * contacts. Level and BodySpawner fill it, and other code reads bodies through getBodies bounded
 * by getBodyCount. step runs in a fixed order: clear the contact list, add gravity, test each
 * pair, attach the contacts to bodies with a warm-start push, update the constraints, then run ten
 * impulse passes over contacts. After that come up to ten passes over constraints, the push-out of
 * overlaps and integration. A step's contacts stay on the bodies until the next step, where they
 * seed warm starting.
 */
package unnamed;

import java.util.Vector;

/**
 * The physics world. A step applies gravity, finds the contacts between active bodies
 * (circle-circle and circle-polygon) and resolves them with impulses, without bounce, then updates
 * and solves the constraints and moves the bodies. The game thread steps while the UI thread adds
 * and removes bodies, so the three lock the world.
 */
public final class World
{
    // An eighth of a pixel per step, per step.
    private static final int GRAVITY = 1 << 17;
    /**
     * Contacts always get all ten passes; constraints may stop earlier once all of them converge.
     */
    private static final int ITERATIONS = 10;
    // Bodies up to two pixels apart count as touching.
    private static final int MARGIN = 2 << 8;
    // Overlap left alone by the push-out, so resting contacts stay found.
    private static final int SLOP = 1 << 7;
    /**
     * Doubles when full. Only the first bodyCount slots are valid, and getBodies returns this
     * array itself.
     */
    private Body[] bodies = new Body[128];
    private int bodyCount;
    private int nextId;
    private IndexedList shapes = new IndexedList();
    private Vector constraints = new Vector();
    private Vector contacts = new Vector();
    private Vec2 impulse = new Vec2();

    public final synchronized void add(final Body body)
    {
        if (bodyCount == bodies.length)
        {
            final Body[] grown = new Body[bodyCount * 2];
            System.arraycopy(bodies, 0, grown, 0, bodyCount);
            bodies = grown;
        }
        // index is the array slot and removeBody keeps it in step. id only grows, so getBody(id)
        // still finds a body after removals shift the slots.
        body.index = bodyCount;
        body.id = nextId++;
        bodies[bodyCount++] = body;
        shapes.add(body.getShape());
    }

    final void addConstraint(final Constraint constraint)
    {
        constraints.addElement(constraint);
    }

    /**
     * Later bodies shift down one slot. The body's constraints and contacts go with it.
     */
    public final synchronized void removeBody(final Body body)
    {
        // Removing slot 1 of 4 moves 2 to 1 and 3 to 2, nulls slot 3 and leaves a count of 3.
        for (int i = body.index + 1; i < bodyCount; i++)
        {
            bodies[i - 1] = bodies[i];
            bodies[i - 1].index = i - 1;
        }
        bodies[--bodyCount] = null;
        // Walking backwards keeps removeElementAt from skipping the next element.
        for (int i = constraints.size() - 1; i >= 0; i--)
        {
            if (((Constraint)constraints.elementAt(i)).usesBody(body))
            {
                constraints.removeElementAt(i);
            }
        }
        for (int i = contacts.size() - 1; i >= 0; i--)
        {
            final Joint contact = (Joint)contacts.elementAt(i);
            if (contact.bodyA == body || contact.bodyB == body)
            {
                contacts.removeElementAt(i);
                // dropContact nulls the slot but keeps contactCount, which is why getContacts may
                // hold nulls.
                contact.bodyA.dropContact(contact);
                contact.bodyB.dropContact(contact);
            }
        }
    }

    /**
     * A linear search by id; a removed body gives null.
     */
    public final Body getBody(final int id)
    {
        for (int i = 0; i < bodyCount; i++)
        {
            if (bodies[i].id == id)
            {
                return bodies[i];
            }
        }
        return null;
    }

    public final int getBodyCount()
    {
        return bodyCount;
    }

    public final Body[] getBodies()
    {
        return bodies;
    }

    public final IndexedList getShapes()
    {
        return shapes;
    }

    public final synchronized void step()
    {
        // Bodies still hold last step's Joint objects, which addContact reads for warm starting
        // before clearContacts runs below.
        contacts.removeAllElements();
        for (int i = 0; i < bodyCount; i++)
        {
            if (bodies[i].dynamic && bodies[i].gravity)
            {
                bodies[i].velocity.y += GRAVITY;
            }
        }
        for (int i = 0; i < bodyCount; i++)
        {
            for (int j = i + 1; j < bodyCount; j++)
            {
                final Body a = bodies[i];
                final Body b = bodies[j];
                // A pair is tested only if both bodies are active and at least one moves.
                if (a.active && b.active && (a.dynamic || b.dynamic))
                {
                    collide(a, b);
                }
            }
        }
        // The contacts of this step replace the last step's, starting from the impulse the same
        // pair ended with there.
        for (int i = 0; i < bodyCount; i++)
        {
            // This runs only after every collide call, since addContact looks up the previous
            // joint in bodyA's array.
            bodies[i].clearContacts();
        }
        for (int i = 0; i < contacts.size(); i++)
        {
            final Joint contact = (Joint)contacts.elementAt(i);
            contact.bodyA.addContact(contact);
            contact.bodyB.addContact(contact);
            // Warm start: the impulse the pair ended with last step is applied in full, and
            // resolve then adjusts from there.
            push(contact, contact.impulse);
        }
        for (int i = 0; i < constraints.size(); i++)
        {
            ((Constraint)constraints.elementAt(i)).update(1);
        }
        for (int k = 0; k < ITERATIONS; k++)
        {
            for (int i = 0; i < contacts.size(); i++)
            {
                resolve((Joint)contacts.elementAt(i));
            }
        }
        for (int k = 0; k < ITERATIONS; k++)
        {
            boolean converged = true;
            for (int i = 0; i < constraints.size(); i++)
            {
                // The &= still calls solve on every constraint after one has reported false.
                converged &= ((Constraint)constraints.elementAt(i)).solve(1);
            }
            if (converged)
            {
                break;
            }
        }
        for (int i = 0; i < contacts.size(); i++)
        {
            pushOut((Joint)contacts.elementAt(i));
        }
        for (int i = 0; i < bodyCount; i++)
        {
            if (bodies[i].dynamic)
            {
                // A velocity of 2^20, one pixel per step, adds 2^20 >> 12 = 256 to position, which
                // is one pixel.
                bodies[i].integrate();
            }
        }
    }

    private void collide(final Body a, final Body b)
    {
        final boolean polygonA = a.shape.vertices.length > 0;
        final boolean polygonB = b.shape.vertices.length > 0;
        if (polygonA && polygonB)
        {
            // Two polygons never produce a contact.
            return;
        }
        if (polygonA || polygonB)
        {
            // The polygon is always bodyA, so the normal points from the polygon towards the
            // circle.
            collidePolygon(polygonA ? a : b, polygonA ? b : a);
            return;
        }
        final Vec2 pa = a.getPosition();
        final Vec2 pb = b.getPosition();
        final long dx = pb.x - pa.x;
        final long dy = pb.y - pa.y;
        // The addition binds before the shift, so radii of 10 and 12 give 22 << 8 = 5632.
        final int radii = a.shape.radius + b.shape.radius << 8;
        final long distanceSq = dx * dx + dy * dy;
        // Squared distances avoid a square root for far pairs. Pairs within MARGIN of touching
        // still count, with a positive separation.
        if (distanceSq < (long)(radii + MARGIN) * (radii + MARGIN))
        {
            final int distance = (int)Math.sqrt(distanceSq);
            if (distance == 0)
            {
                // Centres that coincide get the normal (0, 4096), pointing down the screen.
                addContact(a, b, 0, 4096, -radii);
            }
            else
            {
                // dx = 768 and dy = 1024 give distance 1280 and normal (2457, 3276); with radii
                // 5632 the separation is -4352.
                addContact(a, b, (int)((dx << 12) / distance), (int)((dy << 12) / distance), distance - radii);
            }
        }
    }

    /**
     * Finds the nearest point of the polygon's outline to the circle's centre. A centre inside the
     * polygon (all edges turn the same way around it) is pushed out the other way.
     */
    private void collidePolygon(final Body polygon, final Body circle)
    {
        final Vec2[] vertices = polygon.getVertices();
        final Vec2 c = circle.getPosition();
        long nearestSq = Long.MAX_VALUE;
        long nearestX = 0;
        long nearestY = 0;
        int left = 0;
        int right = 0;
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++)
        {
            final long x1 = vertices[j].x;
            final long y1 = vertices[j].y;
            final long ex = vertices[i].x - x1;
            final long ey = vertices[i].y - y1;
            // dot / lengthSq is where the centre projects along the edge. At or below 0 the start
            // vertex is nearest, at or above 1 the end vertex is, and otherwise a point on the
            // edge.
            final long dot = (c.x - x1) * ex + (c.y - y1) * ey;
            final long lengthSq = ex * ex + ey * ey;
            long qx = x1;
            long qy = y1;
            if (dot >= lengthSq)
            {
                qx += ex;
                qy += ey;
            }
            else if (dot > 0)
            {
                qx += ex * dot / lengthSq;
                qy += ey * dot / lengthSq;
            }
            final long dSq = (c.x - qx) * (c.x - qx) + (c.y - qy) * (c.y - qy);
            if (dSq < nearestSq)
            {
                nearestSq = dSq;
                nearestX = qx;
                nearestY = qy;
            }
            // The cross product's sign tells which side of the edge the centre lies on. This
            // all-same-side test assumes a convex polygon.
            if (ex * (c.y - y1) - ey * (c.x - x1) < 0)
            {
                left++;
            }
            else
            {
                right++;
            }
        }
        final boolean inside = left == 0 || right == 0;
        final int radius = circle.shape.radius << 8;
        final int distance = (int)Math.sqrt(nearestSq);
        // A centre exactly on the outline gives no contact. An inside centre always gives one.
        if (distance == 0 || !inside && distance >= radius + MARGIN)
        {
            return;
        }
        // Inside, the normal flips to point from the centre out through the nearest edge. A centre
        // 3 px inside with a radius of 10 px gives separation -768 - 2560 = -3328.
        final int sign = inside ? -1 : 1;
        addContact(polygon, circle, (int)(((c.x - nearestX) << 12) / distance) * sign, (int)(((c.y - nearestY) << 12) / distance) * sign, sign * distance - radius);
    }

    private void addContact(final Body a, final Body b, final int normalX, final int normalY, final int separation)
    {
        final Joint contact = new Joint(a, b, normalX, normalY, separation);
        final Joint[] last = a.getContacts();
        for (int i = 0; i < a.contactCount; i++)
        {
            // The same ordered pair from the last step passes on its summed impulse.
            if (last[i] != null && last[i].bodyB == b && last[i].bodyA == a)
            {
                contact.impulse = last[i].impulse;
            }
        }
        contacts.addElement(contact);
    }

    /**
     * One impulse along the normal that stops the bodies closing faster than their gap allows.
     * The impulse summed over the iterations never pulls.
     */
    private void resolve(final Joint contact)
    {
        final Body a = contact.bodyA;
        final Body b = contact.bodyB;
        // The relative velocity along the normal loses the normal's 4096 scale through the shift.
        // A positive gap, shifted from position units into velocity units, lets the bodies close
        // it within one step. Overlap adds nothing here; pushOut handles it.
        final long closing = ((long)(b.velocity.x - a.velocity.x) * contact.normal.x + (long)(b.velocity.y - a.velocity.y) * contact.normal.y >> 12) + ((long)Math.max(contact.separation, 0) << 12);
        // Two moving bodies sum to 2^22, so the change is half the closing speed each way, and
        // applyImpulse passes it on at a factor of 1. Together that cancels the closing speed.
        final long total = Math.max(contact.impulse - (closing << 21) / (a.getInvMass() + b.getInvMass()), 0);
        // Only the difference is applied, so the impulse applied in total always equals
        // contact.impulse.
        push(contact, total - contact.impulse);
        contact.impulse = total;
    }

    private void push(final Joint contact, final long change)
    {
        // B is pushed along the normal and A by the negated copy.
        impulse.set((int)(change * contact.normal.x >> 12), (int)(change * contact.normal.y >> 12));
        contact.bodyB.applyImpulse(impulse);
        impulse.scale(-1);
        contact.bodyA.applyImpulse(impulse);
    }

    /**
     * Moves overlapping bodies part of the way apart, each by its share of the inverse mass.
     */
    private void pushOut(final Joint contact)
    {
        // SLOP (half a pixel) of the overlap is left in place.
        final long depth = -contact.separation - SLOP;
        if (depth <= 0)
        {
            return;
        }
        final Body a = contact.bodyA;
        final Body b = contact.bodyB;
        final long shareA = a.getInvMass();
        final long shareB = b.getInvMass();
        // Half the excess is removed each step. A separation of -1280 gives depth 1152 and move
        // 576: two moving bodies shift 288 each, while against a static body the moving one shifts
        // all 576.
        final long move = depth / 2;
        b.getPosition().x += (int)(move * contact.normal.x * shareB / (shareA + shareB) >> 12);
        b.getPosition().y += (int)(move * contact.normal.y * shareB / (shareA + shareB) >> 12);
        a.getPosition().x -= (int)(move * contact.normal.x * shareA / (shareA + shareB) >> 12);
        a.getPosition().y -= (int)(move * contact.normal.y * shareA / (shareA + shareB) >> 12);
    }
}
