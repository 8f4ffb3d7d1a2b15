/*
 * Holds a list of Quiz objects, either empty or the caller's own list, and answers whether any
 * quiz carries a given id.
 */
package com.ixneren.photosuite.quiz.model;

import com.ixneren.common.Proguard;
import com.ixneren.photosuite.games.quiz.model.Quiz;

import java.util.ArrayList;
import java.util.List;

public class Quizzes implements Proguard.Keep{
	private List<Quiz> quizzes = new ArrayList<Quiz>();
	
	public Quizzes() {
		
	}
	
	public Quizzes(List<Quiz> quizzes) {
		this.quizzes = quizzes;
	}
	
	public List<Quiz> getQuizzes() {
		return quizzes;
	}
	
	/**
	 * Scans in order and stops at the first match, so an empty list yields false.
	 */
	public boolean containsQuizId(String quizId) {
		for (Quiz quiz : quizzes) {
			if (quiz.getQuizId().equals(quizId)) {
				return true;
			}
		}
		
		return false;
	}
}
