/*
 * Serializable pair of a quiz result string and an attempt count.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class QuizRespounceModel implements Serializable{
    public String result;
    public int atempts;
}
