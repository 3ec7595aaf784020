/*
 * Builds one moving particle for a BubbleField, with speeds scaled to the screen, and links it
 * into the field's flying list. Its direction and start point come from an angle in degrees, and
 * positions are held in thousandths of a pixel.
 */
package Main;

final class Particle {
    int x, y, dirX, dirY;
    int maxVelocity;
    int minVelocity;
    int boostVelocity;
    boolean swingRight;
    int maxDistance;
    boolean finished;

    private int orbitRadius;
    private int spreadAngle;

    Particle next;
    Particle prev;
    int frameIndex;
    int colorIndex;

    final BubbleField owner;

    public Particle(BubbleField bubbleField, int angle, int frameIndex, int colorIndex) {
        this.owner = bubbleField;
        // Speeds scale with screen width against a 240-pixel base: at 240 pixels maxVelocity is
        // 5000, and at 176 it is 880000/240 = 3666 after integer division.
        this.maxVelocity = 20 * 250 * Config.screenWidth / 240;
        this.minVelocity = 20 * 75 * Config.screenWidth / 240;
        this.boostVelocity = 20 * 150 * Config.screenWidth / 240;
        this.swingRight = false;
        this.maxDistance = 20 * 2000 * Config.screenWidth / 240;
        this.finished = false;
        this.orbitRadius = 45 * Config.screenWidth / 240;
        this.spreadAngle = 25;

        // Direction points opposite the angle with length about 3000, so angle 0 gives dirX -3000
        // and dirY 0.
        this.dirX = (int) (-3000.0 * Math.cos(angle * Math.PI / 180));
        this.dirY = (int) (-3000.0 * Math.sin(angle * Math.PI / 180));

        int centerX = bubbleField.startX + bubbleField.cellWidth / 2;
        int centerY = bubbleField.startY + bubbleField.cellHeight / 2;

        // positions are kept in fixed point, scaled by 1000
        this.x = (centerX + (int) (-orbitRadius * Math.cos((angle + Utils.randomInt(-spreadAngle, spreadAngle)) * Math.PI / 180))) * 1000;
        this.y = (centerY + (int) (-orbitRadius * Math.sin((angle + Utils.randomInt(-spreadAngle, spreadAngle)) * Math.PI / 180))) * 1000;

        this.frameIndex = frameIndex;
        this.colorIndex = colorIndex;

        // New particles join at the tail: the new one's next is the old tail and the old tail's
        // prev is the new one, so next runs from flyingTail toward flyingHead.
        if (bubbleField.flyingHead == null) {
            bubbleField.flyingTail = this;
            bubbleField.flyingHead = this;
        } else {
            bubbleField.flyingTail.prev = this;
            this.next = bubbleField.flyingTail;
            bubbleField.flyingTail = this;
        }
    }

    public Particle(BubbleField bubbleField, int angle, int startX, int startY, int frameIndex, int colorIndex) {
        this(bubbleField, angle, frameIndex, colorIndex);
        // Replaces the orbit start with the given pixel point, still scaled by 1000; list linking
        // has already happened.
        this.x = startX * 1000;
        this.y = startY * 1000;
    }
}
