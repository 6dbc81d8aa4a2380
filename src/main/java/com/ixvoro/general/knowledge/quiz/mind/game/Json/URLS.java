/*
 * Base address for quiz web service requests, kept in a mutable static.
 */
package com.ixvoro.general.knowledge.quiz.mind.game.Json;

public class URLS {
    public static String webservice_path = "http://quizservice.example/Android_App/Quiz/GK_Quiz/";
}
