/*
 * Exercises the rules in ChineseChessGame on small positions built by pos, with no client or
 * server. Red codes are the black ones plus 8: 1 and 9 are generals, 2 and 10 advisors, 3 and 11
 * elephants, then 12 is red's horse, 13 rook and 14 cannon, with 7 and 15 the pawns. legal asks
 * isLegalMove about whichever piece stands on the from square. trymove and countRepetition work on
 * the game's own history in positions and moveIndex.
 */
package RenroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules in ChineseChessGame, grouped by piece (1..7 black, 9..15 red; x 0..8, y 0..9). */
public class ChineseChessGameTest {

    /**
     * JUnit builds a new instance for each test, so every test starts from a fresh game with
     * moveIndex 0.
     */
    final ChineseChessGame game = new ChineseChessGame();

    /** A position with the two generals off each other's file plus the given x, y, piece triples. */
    static Position pos(int... cells) {
        Position p = new Position();
        p.setCell(3, 0, 1);
        p.setCell(5, 9, 9);
        for (int i = 0; i < cells.length; i += 3) p.setCell(cells[i], cells[i + 1], cells[i + 2]);
        return p;
    }

    boolean legal(Position p, int fx, int fy, int tx, int ty) {
        return game.isLegalMove(p, p.board.getCell(fx, fy), fx, fy, tx, ty);
    }

    @Test
    public void generalStaysInThePalaceStepsOneAndNeverFacesTheOther() {
        Position p = pos();
        // The palace files are 3 to 5, so (2, 0) is outside, (4, 1) is diagonal, and (5, 6) is
        // both three steps away and outside.
        assertTrue(legal(p, 3, 0, 4, 0));
        assertTrue(legal(p, 3, 0, 3, 1));
        assertFalse(legal(p, 3, 0, 2, 0));
        assertFalse(legal(p, 3, 0, 4, 1));
        assertTrue(legal(p, 5, 9, 5, 8));
        assertFalse(legal(p, 5, 9, 5, 6));
        Position facing = pos();
        facing.setCell(5, 9, 0);
        facing.setCell(4, 9, 9);
        // With red's general on (4, 9), black's step to (4, 0) would face it on an open file. The
        // pawn on (4, 5) blocks that line.
        assertFalse(legal(facing, 3, 0, 4, 0));
        facing.setCell(4, 5, 7);
        assertTrue(legal(facing, 3, 0, 4, 0));
    }

    @Test
    public void advisorMovesDiagonallyInsideThePalace() {
        Position p = pos(5, 0, 2, 3, 9, 10);
        assertTrue(legal(p, 5, 0, 4, 1));
        assertFalse(legal(p, 5, 0, 5, 1));
        assertTrue(legal(p, 3, 9, 4, 8));
        assertFalse(legal(p, 3, 9, 2, 8));
    }

    @Test
    public void elephantNeedsAnEmptyEyeAndStaysOnItsSide() {
        Position p = pos(2, 0, 3, 2, 9, 11);
        // The eye is the midpoint, (3, 1) or (1, 8). (2, 4) to (4, 6) would cross into red's half.
        assertTrue(legal(p, 2, 0, 4, 2));
        p.setCell(3, 1, 7);
        assertFalse(legal(p, 2, 0, 4, 2));
        assertFalse(legal(pos(2, 4, 3), 2, 4, 4, 6));
        assertTrue(legal(p, 2, 9, 0, 7));
        p.setCell(1, 8, 15);
        assertFalse(legal(p, 2, 9, 0, 7));
    }

    @Test
    public void horseMovesInAnLUnlessItsLegIsBlocked() {
        Position p = pos(1, 9, 12);
        // The leg is the square beside the horse in the long direction: (1, 8) for (2, 7) and (2,
        // 9) for (3, 8).
        assertTrue(legal(p, 1, 9, 2, 7));
        assertTrue(legal(p, 1, 9, 3, 8));
        assertFalse(legal(p, 1, 9, 2, 8));
        p.setCell(1, 8, 15);
        assertFalse(legal(p, 1, 9, 2, 7));
        assertTrue(legal(p, 1, 9, 3, 8));
        p.setCell(2, 9, 11);
        assertFalse(legal(p, 1, 9, 3, 8));
    }

    @Test
    public void rookMovesStraightOnAClearPathAndNeverOntoItsOwnPiece() {
        Position p = pos(0, 9, 13, 0, 3, 7, 0, 6, 15);
        assertTrue(legal(p, 0, 9, 0, 7));
        assertFalse(legal(p, 0, 9, 0, 3));
        assertFalse(legal(p, 0, 9, 0, 6));
        assertTrue(legal(p, 0, 9, 4, 9));
        assertFalse(legal(p, 0, 9, 1, 8));
        p.setCell(0, 6, 0);
        assertTrue(legal(p, 0, 9, 0, 3));
    }

    @Test
    public void cannonCapturesOnlyOverExactlyOneScreen() {
        Position p = pos(1, 7, 14, 1, 0, 4);
        // Taking (1, 0) needs exactly one piece between: (1, 3) allows it, and a second on (1, 5)
        // stops it. The screen itself cannot be taken.
        assertTrue(legal(p, 1, 7, 1, 2));
        assertFalse(legal(p, 1, 7, 1, 0));
        p.setCell(1, 3, 7);
        assertTrue(legal(p, 1, 7, 1, 0));
        assertFalse(legal(p, 1, 7, 1, 3));
        p.setCell(1, 5, 15);
        assertFalse(legal(p, 1, 7, 1, 0));
        assertFalse(legal(p, 1, 7, 2, 6));
    }

    @Test
    public void pawnAdvancesOneStepAndGoesSidewaysOnlyPastTheRiver() {
        Position p = pos(4, 6, 15, 2, 4, 15, 0, 3, 7, 6, 5, 7);
        // Red moves toward lower y and black toward higher y. An uncrossed pawn only steps
        // forward, a crossed one also sideways, and none moves back.
        assertTrue(legal(p, 4, 6, 4, 5));
        assertFalse(legal(p, 4, 6, 3, 6));
        assertFalse(legal(p, 4, 6, 4, 7));
        assertFalse(legal(p, 4, 6, 4, 4));
        assertTrue(legal(p, 2, 4, 1, 4));
        assertFalse(legal(p, 2, 4, 2, 5));
        assertTrue(legal(p, 0, 3, 0, 4));
        assertFalse(legal(p, 0, 3, 1, 3));
        assertTrue(legal(p, 6, 5, 7, 5));
        assertFalse(legal(p, 6, 5, 6, 4));
    }

    @Test
    public void eachAttackerGivesCheck() {
        // Black's general on (3, 0): a pawn checks from (3, 1) or, crossed, from (2, 0). The
        // screen on (3, 4) stops the rook but enables the cannon, and an advisor on (4, 1) blocks
        // the horse's leg.
        assertTrue(game.isGeneralAttacked(pos(3, 1, 15), 0));
        assertTrue(game.isGeneralAttacked(pos(2, 0, 15), 0));
        assertTrue(game.isGeneralAttacked(pos(3, 6, 13), 0));
        assertFalse(game.isGeneralAttacked(pos(3, 6, 13, 3, 4, 7), 0));
        assertTrue(game.isGeneralAttacked(pos(3, 6, 14, 3, 4, 7), 0));
        assertFalse(game.isGeneralAttacked(pos(3, 6, 14), 0));
        assertTrue(game.isGeneralAttacked(pos(4, 2, 12), 0));
        assertFalse(game.isGeneralAttacked(pos(4, 2, 12, 4, 1, 2), 0));
        assertTrue(game.isGeneralAttacked(pos(5, 3, 5), 1));
        assertFalse(game.isGeneralAttacked(pos(5, 3, 13), 1));
    }

    @Test
    public void trymoveTakesTurnsAndLeavesARefusedMoveUnrecorded() {
        // Refused in turn: black first, the rook onto its own horse, a black pawn code on side 1,
        // and a move from an empty square. None advances moveIndex, and after red's move the black
        // move passes.
        GameStats blackFirst = move(7, 0, 4, 3, 4, 4);
        assertFalse(game.trymove(blackFirst));
        assertFalse(game.trymove(move(13, 1, 0, 9, 1, 9)));
        assertFalse(game.trymove(move(7, 1, 4, 3, 4, 4)));
        assertFalse(game.trymove(move(13, 1, 4, 8, 4, 7)));
        assertEquals(0, game.moveIndex);
        assertTrue(game.trymove(move(13, 1, 0, 9, 0, 8)));
        assertEquals(1, game.moveIndex);
        assertEquals(13, game.getBoard(0, 0).getCell(0, 8));
        assertTrue(game.trymove(blackFirst));
    }

    /** A move as GameStats carries it: the piece, the side, then from and to x, y. */
    static GameStats move(int piece, int side, int fx, int fy, int tx, int ty) {
        GameStats m = new GameStats();
        m.piece = piece;
        m.side = side;
        m.fromX = fx;
        m.fromY = fy;
        m.toX = tx;
        m.toY = ty;
        return m;
    }

    @Test
    public void countRepetitionCountsTheSameCheckingPositionInAnUnbrokenChain() {
        Position check = pos(0, 0, 13);
        Position other = pos(0, 1, 13);
        other.setCell(3, 0, 0);
        other.setCell(3, 1, 1);
        // Even indices hold a check along rank 0 and odd ones a check along rank 1. Each two more
        // moves add one: 6, 8 and 10 give 2, 3 and 4. Unflagging index 9 breaks the chain, giving
        // 1.
        for (int i = 0; i < 11; i++) {
            game.positions[i] = new Position[] { new Position(), new Position() };
            game.positions[i][1].copyFrom(i % 2 == 0 ? check : other);
            game.positions[i][1].inCheck = true;
        }
        game.lastMover = 1;
        game.moveIndex = 6;
        assertEquals(2, game.countRepetition());
        game.moveIndex = 8;
        assertEquals(3, game.countRepetition());
        game.moveIndex = 10;
        assertEquals(4, game.countRepetition());
        game.positions[9][1].inCheck = false;
        assertEquals(1, game.countRepetition());
    }
}
