/*
 * Builds a CompetitionQuestion from JSON and checks that its answers keep their order, ids and
 * texts, and that is_correct is read per answer, with a missing flag reading as false.
 */
package net.drasato.xfactor.data.competition.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompetitionQuestionTest {

    @Test
    public void parsesTheAnswersOfAQuestion() throws Exception {
        // The third answer leaves out is_correct, which the last assertion expects to read as
        // false.
        CompetitionQuestion question = new CompetitionQuestion(new JSONObject("{\"id\":\"q-1\",\"question\":\"Who?\",\"answers\":["
                + "{\"id\":\"a-1\",\"text\":\"One\",\"is_correct\":false},"
                + "{\"id\":\"a-2\",\"text\":\"Two\",\"is_correct\":true},"
                + "{\"id\":\"a-3\",\"text\":\"Three\"}]}"));
        ArrayList<CompetitionAnswer> answers = question.getArrayAnswers();

        // The answers keep the order of the JSON array.
        assertEquals(3, answers.size());
        assertEquals("a-2", answers.get(1).getId());
        assertEquals("Three", answers.get(2).getText());
        assertFalse(answers.get(0).isCorrect());
        assertTrue(answers.get(1).isCorrect());
        assertFalse(answers.get(2).isCorrect());
    }
}
